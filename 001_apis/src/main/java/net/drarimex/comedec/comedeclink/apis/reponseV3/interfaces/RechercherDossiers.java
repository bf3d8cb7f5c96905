/*
 * Validates a list of named parameters, sends a folder search to the response service and saves
 * the returned folder list to a file. The public execute unpacks a three-slot Object array and
 * hands it to the private execute. That method checks the output directory and the parameter
 * count, then sorts each parameter into the system id, a search criterion or the output file name.
 * It verifies the required values before calling the port obtained from
 * ConnexionReponseV3Singleton. Criteria are built by buildCritere, and the caller gets the status,
 * label and count as Retour entries while the folder list goes only to the output file.
 */
package net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.commons.tools.FileManagementTool;
import net.drarimex.comedec.comedeclink.apis.reponseV3.client.ConnexionReponseV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponse.Critere;
import net.drarimex.tes.comedec.pfr.reponse.RechercherDossiersReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Holds no instance state; the only shared state is the static logger used by both execute
 * methods.
 */
public class RechercherDossiers {

    private static Logger logger = (Logger) LogManager.getLogger(RechercherDossiers.class); // la classe de log

    /**
     * Slot 0 must hold a Parametre array and slots 1 and 2 the input and output directory paths as
     * Strings; a wrong element type fails with ClassCastException rather than
     * ApisInterfacesException.
     */
    public static Retour[] execute( Object[] _parametres )
                    throws ApisInterfacesException {
        return execute( (Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2] );
    }

    private static Retour[] execute( Parametre[] _parametres, String _inputDirectory, String _outputDirectory )
                    throws ApisInterfacesException {
        // Attaches the appender supplied by ComedecLinkLog to this logger before any message below
        // is logged.
        logger.addAppender( ComedecLinkLog.getInstance().getFileAppender() );
        logger.debug( "D\u00c3\u00a9but du traintement pour la methode * RechercherDossiers *..." );

        File repOut = new File( _outputDirectory );

        // The output directory is checked before the parameter count, so a missing directory is
        // reported even when the parameters are also wrong.
        if ( !repOut.exists() )
            throw new ApisInterfacesException( "Le r\u00c3\u00a9pertoire de sortie n'existe pas" );

        if ( !repOut.isDirectory() )
            throw new ApisInterfacesException( "Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire" );

        // Duplicates count toward the total. Two slots go to the required idSysteme and
        // fichierSortie, which leaves room for up to three criteria; for example idSysteme,
        // fichierSortie, typeActe and statut make 4 and pass.
        if ( _parametres == null || _parametres.length < 2 || _parametres.length > 5 ) {
            String err = "Le nombre d'arguments requis (2 \u00c3\u00a0 5) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * RechercherDossiers *.";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }
        
        String idSysteme = null;
        List<Critere> criteres = new ArrayList<Critere>();
        File fichierSortie = null;

        // Names and types are compared after trimming and without regard to case, so " TYPEACTE "
        // with type "string" is accepted. The first unknown name stops the loop with an exception.
        // A repeated idSysteme or fichierSortie keeps its last value, while each repeated
        // criterion adds another Critere.
        for ( Parametre parametre : _parametres ) {
            if ( parametre.getNom().trim().equalsIgnoreCase( "idSysteme" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "String" ) ) )
                    throw new ApisInterfacesException( "Le parametre idSysteme est de type " + parametre.getType()
                                    + " et doit \u00c3\u00aatre de type String" );
                idSysteme = (String) parametre.getValeur();
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "idPfecd" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "String" ) ) )
                    throw new ApisInterfacesException( "Le parametre identifiantPfecd est de type "
                                    + parametre.getType() + " et doit \u00c3\u00aatre de type String" );
                criteres.add(buildCritere(parametre));
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "typeActe" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "String" ) ) )
                    throw new ApisInterfacesException( "Le parametre typeActe est de type " + parametre.getType()
                                    + " et doit \u00c3\u00aatre de type String" );
                criteres.add(buildCritere(parametre));
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "statut" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "String" ) ) )
                    throw new ApisInterfacesException( "Le parametre statut est de type " + parametre.getType()
                                    + " et doit \u00c3\u00aatre de type String" );
                criteres.add(buildCritere(parametre));    
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "fichierSortie" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "File" ) ) )
                    throw new ApisInterfacesException( "Le parametre fichierSortie est de type "
                                    + parametre.getType() + " et doit etre de type File" );
                // Although the declared type is File, the value is cast to a String file name and
                // resolved inside the output directory.
                fichierSortie = new File( repOut, (String) parametre.getValeur() );
            } else {
                String err = "Le parametre " + parametre.getNom()
                                + " n'est pas connu pour la m\u00c3\u00a9thode * RechercherDossiers *";
                logger.debug( err );
                throw new ApisInterfacesException( err );
            }
        }

        /*
         * Verification des parametres
         */
        logger.debug( "V\u00c3\u00a9rification des parametres avant l'appel de la methode * RechercherDossiers * ..." );

        // verification idSysteme
        if ( idSysteme == null || idSysteme.length() == 0 ) {
            String err = "[ERREUR] idSysteme non valoris\u00c3\u00a9, abandon de la requete ...";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }
        
        // verification fichierSortie
        if ( fichierSortie == null ) {
            String err = "[ERREUR] fichierSortie non valoris\u00c3\u00a9, abandon de la requete ...";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }
        // verification de la non existence des fichiers de sortie
        if ( fichierSortie != null && fichierSortie.exists() ) {
            // Stops before the remote call when the target file is already present on disk.
            String err = "[ERREUR] Le fichier " + fichierSortie.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }

        // Every check above runs first, so a rejected request makes no remote call and writes no
        // file.
        logger.debug( "Appel de la methode * RechercherDossiers * ..." );
        
        net.drarimex.tes.comedec.pfr.reponse.RechercherDossiersReturn retour;
        // Criteria are sent in the order the parameters arrived; the list is empty when only
        // idSysteme and fichierSortie are given.
        retour = ConnexionReponseV3Singleton.getInstance().getPort().rechercherDossiers( idSysteme, criteres );
        // The result always has these three entries, whether or not a folder list came back.
        Retour[] retours = new Retour[3];
        retours[0] = new Retour( "Statut", "Integer", new Integer( retour.getStatut() ) );
        retours[1] = new Retour( "Libelle", "String", retour.getLibelle() );
        retours[2] = new Retour( "nombre", "Integer", new Integer( retour.getNombre() ) );
        
        // When a folder list is present, its data is passed with the absolute path of
        // fichierSortie to FileManagementTool.writeFileFromBase64; otherwise nothing is written
        // and only the status and label are logged.
        if ( retour.getListeDossier() != null ) 
            FileManagementTool.writeFileFromBase64( fichierSortie.getAbsolutePath(), retour.getListeDossier().getData());
        else
            logger.debug( "Pas de fichier en retour, code statut : " + retour.getStatut()+" ; libell\u00c3\u00a9 : "+retour.getLibelle() );
        
        return retours;
    }
    
    /**
     * The key is the trimmed name exactly as the caller wrote it, so " statut " becomes "statut"
     * and "Statut" stays "Statut". The value is cast to String, so a non-String value throws
     * ClassCastException even though the declared type was checked.
     */
    private static Critere buildCritere( Parametre parametre ) {
        Critere critere = new Critere();
        critere.setCle(parametre.getNom().trim());
        critere.setValeur ((String) parametre.getValeur());
        return critere;
    }
}
