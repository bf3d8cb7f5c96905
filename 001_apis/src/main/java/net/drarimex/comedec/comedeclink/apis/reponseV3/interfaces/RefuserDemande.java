/*
 * Validates three text parameters and sends the response service a refusal of a request together
 * with its reason. The Object-array execute unpacks into the typed execute. That method checks the
 * output directory, requires exactly three parameters, assigns each one by name and ensures all
 * three are non-empty. It then calls refuserDemande on the port obtained from
 * ConnexionReponseV3Singleton. Nothing is written to disk, and the caller receives the status and
 * label as two Retour entries.
 */
package net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces;

import java.io.File;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.reponseV3.client.ConnexionReponseV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponse.RefuserDemandeReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

public class RefuserDemande {

    private static Logger logger = (Logger) LogManager.getLogger(RefuserDemande.class); // la classe de log

    /**
     * Slot 0 must hold a Parametre array and slots 1 and 2 the input and output directory paths as
     * Strings; a wrong element type fails with ClassCastException.
     */
    public static Retour[] execute( Object[] _parametres )
                    throws ApisInterfacesException {
        return execute( (Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2] );
    }

    public static Retour[] execute( Parametre[] _parametres, String _inputDirectory, String _outputDirectory )
                    throws ApisInterfacesException {
        logger.addAppender( ComedecLinkLog.getInstance().getFileAppender() );
        logger.debug( "D\u00c3\u00a9but du traintement pour la methode * RefuserDemande *..." );

        File repOut = new File( _outputDirectory );

        // The output directory must exist and be a directory before the parameters are even looked
        // at.
        if ( !repOut.exists() )
            throw new ApisInterfacesException( "Le r\u00c3\u00a9pertoire de sortie n'existe pas" );

        if ( !repOut.isDirectory() )
            throw new ApisInterfacesException( "Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire" );

        // Exactly three entries are needed, one per required name. A duplicate such as idSysteme
        // given twice alongside motifRefus passes this count but leaves identifiantPfecd null,
        // which the checks below reject.
        if ( _parametres == null || _parametres.length != 3 ) {
            String err = "[ERREUR] Le nombre d'arguments requis (3) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * RefuserDemande *.";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }
        String idSysteme = null;
        String identifiantPfecd = null;
        String motifRefus = null;

        // Names and types match after trimming and ignoring case; an unknown name throws at once,
        // and a repeated name keeps its last value.
        for ( Parametre parametre : _parametres ) {
            if ( parametre.getNom().trim().equalsIgnoreCase( "idSysteme" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "String" ) ) )
                    throw new ApisInterfacesException( "Le parametre idSysteme est de type " + parametre.getType()
                                    + " et doit \u00c3\u00aatre de type String" );
                idSysteme = (String) parametre.getValeur();
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "identifiantPfecd" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "String" ) ) )
                    throw new ApisInterfacesException( "Le parametre identifiantPfecd est de type "
                                    + parametre.getType() + " et doit \u00c3\u00aatre de type String" );
                identifiantPfecd = (String) parametre.getValeur();
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "motifRefus" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "String" ) ) )
                    throw new ApisInterfacesException( "Le parametre motifRefus est de type " + parametre.getType()
                                    + " et doit \u00c3\u00aatre de type String" );
                motifRefus = (String) parametre.getValeur();
            } else {
                String err = "Le parametre " + parametre.getNom()
                                + " n'est pas reconnu pour la m\u00c3\u00a9thode * RefuserDemande *";
                logger.debug( err );
                throw new ApisInterfacesException( err );
            }
        }

        logger.debug( "V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * RefuserDemande * ..." );

        // verification idSysteme
        if ( idSysteme == null || idSysteme.length() == 0 ) {
            // Emptiness is measured without trimming, so a value made only of spaces passes this
            // and the following checks.
            String err = "[ERREUR] idSysteme non valoris\u00c3\u00a9, abandon de la requete ...";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }

        // verification identifiantPfecd
        if ( identifiantPfecd == null || identifiantPfecd.length() == 0 ) {
            String err = "[ERREUR] identifiantPfecd non valoris\u00c3\u00a9, abandon de la requete ...";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }

        // verification motifRefus
        if ( motifRefus == null || motifRefus.length() == 0 ) {
            // The refusal reason is as mandatory as the two identifiers; an empty reason ends the
            // request before any remote call.
            String err = "[ERREUR] motifRefus non valoris\u00c3\u00a9, abandon de la requete ...";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }

        // This call is reached only when all three values are present and non-empty.
        logger.debug( "Appel de la methode * RefuserDemande * ..." );
        net.drarimex.tes.comedec.pfr.reponse.RefuserDemandeReturn retour;
        retour = ConnexionReponseV3Singleton.getInstance().getPort()
                        .refuserDemande( idSysteme, identifiantPfecd, motifRefus );
        // Only the status and label from the reply are passed back, always in this order.
        Retour[] retours = new Retour[2];
        retours[0] = new Retour( "Statut", "Integer", retour.getStatut() );
        retours[1] = new Retour( "Libelle", "String", retour.getLibelle() );

        return retours;
    }
}
