/*
 * Validates parameters, fetches a request from the response service and writes each file it
 * returns into the output directory. The Object-array execute unpacks into the typed execute. That
 * method checks the output directory and the exact parameter count, reads the system id, the
 * request identifier and two optional target file names, verifies them, then calls
 * recupererDemande on the port obtained from ConnexionReponseV3Singleton. Each returned Fichier is
 * routed by its file type either to one of the two named targets or to a file named after the
 * type, which fichierDansRepertoire keeps inside the output directory. Status, label and per-file
 * type details come back as Retour entries.
 */
package net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.V4.types.IdentifierTypeFichierRecupereV4;
import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.commons.tools.FileManagementTool;
import net.drarimex.comedec.comedeclink.apis.reponseV3.client.ConnexionReponseV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponse.Fichier;
import net.drarimex.tes.comedec.pfr.reponse.RecupererDemandeReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

public class RecupererDemande {

    private static Logger logger = (Logger) LogManager.getLogger(RecupererDemande.class); 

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
        logger.debug( "D\u00c3\u00a9but du traintement pour la methode * RecupererDemande *..." );

        File repOut = new File( _outputDirectory );

        if ( !repOut.exists() )
            throw new ApisInterfacesException( "Le r\u00c3\u00a9pertoire de sortie n'existe pas" );

        if ( !repOut.isDirectory() )
            throw new ApisInterfacesException( "Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire" );

        // Exactly four entries are required, although only idSysteme and identifiantPfecd are
        // checked as mandatory below. With duplicates, for example idSysteme twice plus the two
        // file names, the count passes but identifiantPfecd stays null and is rejected later.
        if ( _parametres == null || _parametres.length != 4 ) {
            String err = "[ERREUR] Le nombre d'arguments requis (4) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * RecupererDemande *.";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }
        String idSysteme = null;
        String identifiantPfecd = null;
        File fichierEnveloppe = null;
        File fichierDemande = null;

        
        // Matching trims and ignores case for both name and type; an unknown name throws at once,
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
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "fichierEnveloppe" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "File" ) ) )
                    throw new ApisInterfacesException( "Le parametre fichierEnveloppe est de type "
                                    + parametre.getType() + " et doit \u00c3\u00aatre de type File" );
                // The value is a String file name resolved inside the output directory, not a File
                // object.
                fichierEnveloppe = new File( repOut, (String) parametre.getValeur() );
            } else if ( parametre.getNom().trim().equalsIgnoreCase( "fichierDemande" ) ) {
                if ( !(parametre.getType().trim().equalsIgnoreCase( "File" ) ) )
                    throw new ApisInterfacesException( "Le parametre fichierDemande est de type "
                                    + parametre.getType() + " et doit \u00c3\u00aatre de type File" );
                fichierDemande = new File( repOut, (String) parametre.getValeur() );
            } else {
                String err = "Le parametre " + parametre.getNom()
                                + " n'est pas reconnu pour la m\u00c3\u00a9thode * RecupererDemande *";
                logger.debug( err );
                throw new ApisInterfacesException( err );
            }
        }

        logger.debug( "V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * RecupererDemande * ..." );

        // verification idSysteme
        if ( idSysteme == null || idSysteme.length() == 0 ) {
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

        // verification de la non existence des fichiers de sortie
        if ( fichierEnveloppe != null && fichierEnveloppe.exists() ) {
            // A target that already exists stops the request before the remote call; a target that
            // was not supplied stays null and skips this check.
            String err = "[ERREUR] Le fichier " + fichierEnveloppe.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }
        // verification de la non existence des fichiers de sortie
        if ( fichierDemande != null && fichierDemande.exists() ) {
            String err = "[ERREUR] Le fichier " + fichierDemande.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }

        logger.debug( "Appel de la methode * RecuperationEC * ..." );
        net.drarimex.tes.comedec.pfr.reponse.RecupererDemandeReturn retour;
        // The request is identified only by idSysteme and identifiantPfecd; the two target files
        // come into play only after the reply arrives.
        retour = ConnexionReponseV3Singleton.getInstance().getPort().recupererDemande( idSysteme, identifiantPfecd );

        /*
         * en fonction du fileType de chaque fichier, renseigne les paramètres OUT (File) en conséquence.
         */
        ArrayList<Retour> retoursArrayList = new ArrayList<Retour>();

        // Statut and Libelle always come first, and the list then grows by two entries for each
        // returned file.
        retoursArrayList.add( new Retour( "Statut", "Integer", Integer.valueOf( retour.getStatut() ) ) );
        retoursArrayList.add( new Retour( "Libelle", "String", retour.getLibelle() ) );

        List<Fichier> fichiers = retour.getFichiers();
        if ( fichiers != null ) {
            // écrire les fichiers reçus
            for ( Fichier f : fichiers ) {
                // This entry uses the file type as both its name and its value, and the next does
                // the same with the type version. With two files the result therefore holds 2 + 2
                // × 2 = 6 entries.
                retoursArrayList.add( new Retour( f.getFileType(), "String", f.getFileType() ) );
                retoursArrayList.add( new Retour( f.getTypeVersion(), "String",
                                f.getTypeVersion() ) );

                File fileToWrite = null;
                // IdentifierTypeFichierRecupereV4 maps the received type string to a category. The
                // request and envelope categories go to the files the caller named, and any other
                // category, or one whose file the caller did not name, goes to a file named after
                // the type inside repOut.
                switch ( IdentifierTypeFichierRecupereV4.getTypeFichierCLDemande( f.getFileType() ) )
                {
                case FICHIER_DEMANDE:
                    fileToWrite = fichierDemande;
                    break;
                case FICHIER_ENVELOPPE_DEMANDE:
                    fileToWrite = fichierEnveloppe;
                    break;
                default:
                    break;
                }
                if ( fileToWrite == null ) {
                    // The type string comes from the reply, so it passes through
                    // fichierDansRepertoire, which throws when the resolved path leaves repOut.
                    fileToWrite = fichierDansRepertoire( repOut, f.getFileType() );
                }

                // Files are written one after another in the order the reply lists them, each to
                // the target chosen above.
                FileManagementTool.writeFileFromBase64( fileToWrite.getAbsolutePath(), f.getData() );
            }
        } else {
            logger.debug( "Pas de fichiers en retour, code retour : " + retour.getStatut() + " ; libell\u00c3\u00a9 : "
                            + retour.getLibelle() );
        }

        // Sizing by toArray yields exactly the collected entries, which is two when the reply
        // carries no files.
        return retoursArrayList.toArray( new Retour[0] );
    }

    /**
     * Resolves nom against repertoire and compares canonical paths, which resolve ".." segments
     * and links. An IOException from getCanonicalPath is reported as an invalid path.
     */
    private static File fichierDansRepertoire( File repertoire, String nom ) throws ApisInterfacesException {
        File fichier = new File( repertoire, nom );
        String base;
        String chemin;
        try {
            base = repertoire.getCanonicalPath();
            chemin = fichier.getCanonicalPath();
        } catch ( IOException e ) {
            throw new ApisInterfacesException( "[ERREUR] Chemin du fichier " + nom + " invalide" );
        }
        // The trailing separator keeps out a sibling with a common prefix: with base /out, the
        // path /out2/x fails against /out/ while /out/a/b passes. A base that already ends with a
        // separator, such as a filesystem root, is used as it is.
        String prefixe = base.endsWith( File.separator ) ? base : base + File.separator;
        // For example, repertoire /out with nom ../x gives /x, which does not start with /out/, so
        // the request fails here.
        if ( !chemin.startsWith( prefixe ) ) {
            String err = "[ERREUR] Le fichier " + nom + " est en dehors du r\u00c3\u00a9pertoire de sortie";
            logger.debug( err );
            throw new ApisInterfacesException( err );
        }
        return fichier;
    }
}
