/*
 * Calls the demand web service's refuserReponse operation with a system id, an identifier and a
 * motifRefus value, then returns the service's status and label. The Object[] entry point unpacks
 * its array into the typed overload. That overload requires an existing output directory, exactly
 * three named String parameters and non-empty values before it calls the port of the shared
 * ConnexionDemandeV3Singleton. Each validation failure is raised as ApisInterfacesException before
 * any remote call is made, and most of them are also logged at debug level.
 */
package net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces;

import java.io.File;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.demandeV3.client.ConnexionDemandeV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.demande.RefuserReponseReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * RefuserReponse
 */
public class RefuserReponse {

    // Logger
    private static Logger logger = (Logger) LogManager.getLogger(RefuserReponse.class);

    /**
     * Début du traitement.
     * 
     * @param _parametres
     *            Les paramètres, l'appel se fait donc de la forme : _parametres[0] = Parametre[] params; _parametres[1] = input directory; _parametres[2] = output directory.
     * @return Le tableau des paramètres retournés.
     * @throws ApisInterfacesException
     */
    public static Retour[] execute(final Object[] _parametres) throws ApisInterfacesException {
        // Positional casts: an array shorter than three throws ArrayIndexOutOfBoundsException, and
        // a wrong element type throws ClassCastException instead of ApisInterfacesException.
        return execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
    }

    /**
     * Début du traitement.
     * 
     * <ul>
     * 3 parametres  en entrée
     * <li>Nom :	idSysteme		Type :	String</li>
     * <li>Nom :	identifiantPfecd		Type :	String</li>
     * <li>Nom :	motifRefus		Type :	String</li>
     * </ul>
     * 
     * @param _parametres
     *            Les parametres d'entrée
     * @param _inputDirectory
     *            Le répertoire d'entrée. Ce paramètre n'est pas utilisé
     * @param _outputDirectory
     *            Le répertoire de sortie, dont seule l'existence est vérifiée
     * @return Le tableau des paramètres retournés.
     * @throws ApisInterfacesException
     */
    public static Retour[] execute(final Parametre[] _parametres, String _inputDirectory, String _outputDirectory) throws ApisInterfacesException {

        logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
        logger.debug("D\u00c3\u00a9but du traintement pour la methode * RefuserReponse *...");

        // Vérification de l'existence du répertoire de sortie
        final File repOut = new File(_outputDirectory);
        // The output directory must exist and be a directory even though nothing is written to it;
        // a null _outputDirectory makes the File constructor throw NullPointerException.
        if (!repOut.exists()) {
            throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'existe pas");
        } else if (!repOut.isDirectory()) {
            throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire");
        }

        /**
         * Récupération des paramètres
         */
        if (_parametres != null && (_parametres.length == 3)) {
            String idSysteme = null;
            String identifiantPfecd = null;
            String motifRefus = null;

            for (final Parametre parametre : _parametres) {
                // Names are trimmed and matched case-insensitively; any other name aborts at once
                // with an exception that names it.
                if (parametre.getNom().trim().equalsIgnoreCase("idSysteme")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("String")) {
                        throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    }
                    // Only the declared type text is verified, so a valeur that is not a String
                    // throws ClassCastException.
                    idSysteme = (String) parametre.getValeur();
                }
                else if (parametre.getNom().trim().equalsIgnoreCase("identifiantPfecd")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("String")) {
                        throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    }
                    identifiantPfecd = (String) parametre.getValeur();
                }
                else if (parametre.getNom().trim().equalsIgnoreCase("motifRefus")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("String")) {
                        throw new ApisInterfacesException("Le parametre motifRefus est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    }
                    motifRefus = (String) parametre.getValeur();
                }
                else {
                    final String err = "Le parametre " + parametre.getNom() + " n'est pas reconnu pour la m\u00c3\u00a9thode * RefuserReponse *";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
            }

            logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * RefuserReponse * ...");
            // Null and zero-length values are rejected; a value made only of spaces passes because
            // only the length is tested.
            if (idSysteme == null || idSysteme.length() == 0) {
                final String err = "[ERREUR] idSysteme non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            if (identifiantPfecd == null || identifiantPfecd.length() == 0) {
                final String err = "[ERREUR] identifiantPfecd non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            if (motifRefus == null || motifRefus.length() == 0) {
                final String err = "[ERREUR] motifRefus non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }

            // The remote call is made only after all three values have passed, and an exception
            // from the port is not caught here.
            logger.debug("Appel de la methode * RefuserReponse * ...");
            // Appel du WS
            final RefuserReponseReturn retour = ConnexionDemandeV3Singleton.getInstance().getPort().refuserReponse(idSysteme, identifiantPfecd, motifRefus);

            // Traitement des retours
            final Retour[] retours = new Retour[6];

            // Statut is wrapped from the service's status into an Integer, and Libelle is passed
            // on unchanged from the service's reply.
            retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
            retours[1] = new Retour("Libelle", "String", retour.getLibelle());

            return retours;

        }
        else {
            // Reached when the parameter array is null or its length is not three; the message is
            // logged before it is thrown.
            final String err = "[ERREUR] Le nombre d'arguments requis (3) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * RefuserReponse *.";
            logger.debug(err);
            throw new ApisInterfacesException(err);
        }
    }
}
