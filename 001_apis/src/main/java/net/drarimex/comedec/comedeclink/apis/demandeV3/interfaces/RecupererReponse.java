/*
 * Calls the demand web service's recupererReponse operation for a system id and an identifier,
 * then decodes each file it returns from Base64 and writes it into the output directory. The
 * Object[] entry point only unpacks its array into the typed overload. That overload checks the
 * output directory, reads and type-checks the named parameters, and rejects empty required values
 * and target files that already exist. Only then does it call the port held by the shared
 * ConnexionDemandeV3Singleton. The result is a list of Retour with the status and label first,
 * then two entries for each returned file. A file type with no named target goes through a
 * canonical-path check so it stays inside the output directory.
 */
package net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.V4.types.IdentifierTypeFichierRecupereV4;
import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.commons.tools.FileManagementTool;
import net.drarimex.comedec.comedeclink.apis.demandeV3.client.ConnexionDemandeV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.demande.Fichier;
import net.drarimex.tes.comedec.pfr.demande.RecupererReponseReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * RecupererReponse
 */
public class RecupererReponse {

    // Logger
    private static Logger logger = (Logger) LogManager.getLogger(RecupererReponse.class);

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
        // an element of the wrong type throws ClassCastException, not ApisInterfacesException.
        return execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
    }

    /**
     * Début du traitement.
     * 
     * <ul>
     * Entre 2 et 6 parametres en entrée
     * <li>Nom :	idSysteme		Type :	String</li>
     * <li>Nom :	identifiantPfecd	Type :	String</li>
     * <li>Nom :	enveloppeReponse*	Type :	File</li>
     * <li>Nom :	reponse*			Type :	File</li>
     * <li>Nom :	signature*			Type :	File</li>
     * <li>Nom :	preuveSignature*	Type :	File</li>
     * </ul>
     * * : paramètres optionnels
     * <ul>
     * Parametres en sortie
     * <li>Nom :	Statut			Type :	Integer</li>
     * <li>Nom :	Libelle			Type :	String</li>
     * <li>Pour chaque fichier reçu : son type et sa version</li>
     * </ul>
     * 
     * @param _parametres
     *            Les parametres d'entrée
     * @param _inputDirectory
     *            Le répertoire d'entrée. Ce paramètre n'est pas utilisé
     * @param _outputDirectory
     *            Le répertoire de sortie, où sont écrits les fichiers reçus
     * @return Le tableau des paramètres retournés.
     * @throws ApisInterfacesException
     */
    public static Retour[] execute(final Parametre[] _parametres, String _inputDirectory, String _outputDirectory) throws ApisInterfacesException {

        // The file appender from the ComedecLinkLog singleton is attached to this class's static
        // logger before the first debug message, so that message and the later ones reach the
        // appender's file.
        logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
        logger.debug("D\u00c3\u00a9but du traitement pour la methode * RecupererReponse *...");

        // Vérification de l'existence du répertoire de sortie
        final File repOut = new File(_outputDirectory);
        // The directory is checked before any parameter is read, so a missing or non-directory
        // output path fails first even when the parameters are also wrong; a null _outputDirectory
        // makes the File constructor throw NullPointerException.
        if (!repOut.exists()) {
            throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'existe pas");
        } else if (!repOut.isDirectory()) {
            throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire");
        }

        /**
         * Récupération des paramètres
         */
        if (_parametres != null && (_parametres.length >= 2 && _parametres.length <= 6)) {
            String idSysteme = null;
            String identifiantPfecd = null;

            File enveloppeReponse = null;
            File reponse = null;
            File signature = null;
            File preuveSignature = null;

            // Each name is trimmed and compared case-insensitively, so " IDSYSTEME " matches
            // idSysteme; the first unknown name aborts the whole call before any remote request.
            for (final Parametre parametre : _parametres) {
                if (parametre.getNom().trim().equalsIgnoreCase("idSysteme")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("String")) {
                        throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    }
                    // Only the declared type text was checked, so a valeur that is not actually a
                    // String throws ClassCastException here.
                    idSysteme = (String) parametre.getValeur();
                }
                else if (parametre.getNom().trim().equalsIgnoreCase("identifiantPfecd")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("String")) {
                        throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    }
                    identifiantPfecd = (String) parametre.getValeur();
                }
                else if (parametre.getNom().trim().equalsIgnoreCase("enveloppeReponse")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("File")) {
                        throw new ApisInterfacesException("Le parametre enveloppeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
                    }
                    // The value is a file name resolved against the output directory; nothing is
                    // created on disk until the matching file comes back from the service.
                    enveloppeReponse = new File(repOut, (String) parametre.getValeur());
                }
                else if (parametre.getNom().trim().equalsIgnoreCase("reponse")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("File")) {
                        throw new ApisInterfacesException("Le parametre reponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
                    }
                    reponse = new File(repOut, (String) parametre.getValeur());
                }
                else if (parametre.getNom().trim().equalsIgnoreCase("signature")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("File")) {
                        throw new ApisInterfacesException("Le parametre signature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
                    }
                    signature = new File(repOut, (String) parametre.getValeur());
                }
                else if (parametre.getNom().trim().equalsIgnoreCase("preuveSignature")) {
                    // Vérification du type
                    if (!parametre.getType().trim().equalsIgnoreCase("File")) {
                        throw new ApisInterfacesException("Le parametre preuveSignature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
                    }
                    preuveSignature = new File(repOut, (String) parametre.getValeur());
                }
                else {
                    final String err = "Le parametre " + parametre.getNom() + " n'est pas reconnu pour la m\u00c3\u00a9thode * RecupererReponse *";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
            }

            logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * RecupererReponse * ...");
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

            // Vérification de l'existence des fichiers en sortie
            if (enveloppeReponse != null && enveloppeReponse.exists()) {
                final String err = "[ERREUR] Le fichier " + enveloppeReponse.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            if (reponse != null && reponse.exists()) {
                final String err = "[ERREUR] Le fichier " + reponse.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            if (signature != null && signature.exists()) {
                final String err = "[ERREUR] Le fichier " + signature.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            if (preuveSignature != null && preuveSignature.exists()) {
                final String err = "[ERREUR] Le fichier " + preuveSignature.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }

            // The remote call comes only after every local check has passed, and any exception it
            // throws is not caught here and reaches the caller.
            logger.debug("Appel de la methode * RecuperationEC * ...");
            // Appel du WS
            final RecupererReponseReturn retour = ConnexionDemandeV3Singleton.getInstance().getPort().recupererReponse(idSysteme, identifiantPfecd);

            // Traitement des retours
            final ArrayList<Retour> retoursArrayList = new ArrayList<Retour>();

            // The output order is fixed: Statut at index 0, Libelle at index 1, then a pair for
            // each file, so a response with two files gives six Retour entries.
            retoursArrayList.add(new Retour("Statut", "Integer", Integer.valueOf(retour.getStatut())));

            retoursArrayList.add(new Retour("Libelle", "String", retour.getLibelle()));

            final List<Fichier> fichiers = retour.getFichiers();
            if (fichiers != null) {
                for (Fichier f : fichiers) {
                    // Each entry uses its value as its own name: a file of type T and version V
                    // adds Retour(T, "String", T) and then Retour(V, "String", V).
                    retoursArrayList.add(new Retour(f.getFileType(), "String", f.getFileType()));
                    retoursArrayList.add(new Retour(f.getTypeVersion(), "String", f.getTypeVersion()));

                    File fileToWrite = null;
                    // Known file types go to the file named by the matching optional parameter.
                    // Any other type, or a known type whose optional parameter was not given, is
                    // written in the output directory under its own type name, after the
                    // containment check.
                    switch (IdentifierTypeFichierRecupereV4.getTypeFichierCLReponse(f.getFileType())) {
                    case FICHIER_REPONSE:
                        fileToWrite = reponse;
                        break;
                    case FICHIER_ENVELOPPE_REPONSE:
                        fileToWrite = enveloppeReponse;
                        break;
                    case FICHIER_SIGNATURE:
                        fileToWrite = signature;
                        break;
                    case FICHIER_PREUVE_SIGNATURE:
                        fileToWrite = preuveSignature;
                        break;
                    default:
                        break;
                    }
                    if (fileToWrite == null) {
                        fileToWrite = fichierDansRepertoire(repOut, f.getFileType());
                    }
                    // Files are written one by one as the loop reaches them, so a failure on a
                    // later file leaves the earlier ones on disk and returns no Retour array.
                    FileManagementTool.writeFileFromBase64(fileToWrite.getAbsolutePath(), f.getData());
                }
            }
            else {
                // A response with no file list still succeeds and returns only the Statut and
                // Libelle entries.
                logger.debug("Pas de fichiers en retour, code retour : " + retour.getStatut() + " ; libell\u00c3\u00a9 : " + retour.getLibelle());
            }
            return retoursArrayList.toArray(new Retour[0]);
        }
        else {
            final String err = "[ERREUR] Le nombre d'arguments requis (entre 2 et 6) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * RecupererReponse *.";
            logger.debug(err);
            throw new ApisInterfacesException(err);
        }
    }

    /**
     * Builds repertoire/nom and accepts it only when its canonical path lies under the directory's
     * canonical path, so a name such as "../x" that resolves elsewhere is rejected. An IOException
     * during canonicalization sets chemin to null, and the null test then rejects the file without
     * reading base.
     */
    private static File fichierDansRepertoire(final File repertoire, final String nom) throws ApisInterfacesException {
        final File fichier = new File(repertoire, nom);
        String base = null;
        String chemin = null;
        try {
            base = repertoire.getCanonicalPath();
            chemin = fichier.getCanonicalPath();
        } catch (IOException e) {
            chemin = null;
        }
        // The separator added before the prefix test stops a sibling such as "/out2/x" from
        // passing for the base "/out"; a base that already ends with a separator, such as a root,
        // is used as is. A name like "." resolves to the directory itself, has no trailing
        // separator, and is rejected.
        if (chemin == null || !chemin.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            final String err = "[ERREUR] Le fichier " + nom + " n'est pas dans le r\u00c3\u00a9pertoire de sortie";
            logger.debug(err);
            throw new ApisInterfacesException(err);
        }
        return fichier;
    }
}
