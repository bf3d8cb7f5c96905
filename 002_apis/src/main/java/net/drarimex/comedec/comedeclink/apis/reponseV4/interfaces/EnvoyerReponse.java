/*
 * Sends a response file, with an optional envelope file and an optional signature file, to the V4
 * response web service. The worker first checks the input directory, then reads the named
 * parameters; each File parameter is loaded as bytes through FileManagementTool from a name
 * relative to that directory. It then validates the mandatory values and the two optional
 * all-or-nothing groups. Each file is wrapped by buildFichier, and the list goes with the
 * identifiers and exchange protocol to envoyerReponse on the ConnexionReponseV4Singleton port,
 * which must be connected beforehand. The returned status and label are wrapped in a two-entry
 * Retour array.
 */
package net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.commons.tools.FileManagementTool;
import net.drarimex.comedec.comedeclink.apis.reponseV4.client.ConnexionReponseV4Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponseV4.EnvoyerReponseReturn;
import net.drarimex.tes.comedec.pfr.reponseV4.Fichier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Implémentation de la methode EnvoyerReponse API Reponse V4 CEF
 * 
 */
public class EnvoyerReponse {

    /**
     * Shared by every call; the ComedecLinkLog file appender is attached to it at the start of
     * each execution.
     */
    private static Logger logger = (Logger) LogManager
        .getLogger(EnvoyerReponse.class);

    /**
     * @see EnvoyerReponse#execute(Parametre[],String,String)
     */
    public static Retour[] execute(Object[] _parametres)
        throws ApisInterfacesException {
        // Slot 0 must hold the Parametre array, slot 1 the input directory that File parameters
        // are resolved against, and slot 2 the output directory; a shorter array or other types
        // fail with a runtime exception.
        return execute((Parametre[])_parametres[0], (String)_parametres[1], (String)_parametres[2]);
    }

    /**
     * Runs in three stages: parsing, then validation, then building the request. File contents are
     * read during parsing, so a file is loaded even when a later parameter is then rejected.
     */
    public static Retour[] execute(Parametre[] _parametres, String _inputDirectory,
        String _outputDirectory)
        throws ApisInterfacesException {
        EnvoyerReponseReturn retour;

        String idSysteme = null;
        String identifiantPfecd = null;
        String typeXmlEnveloppeReponse = null;
        String versionXmlEnveloppeReponse = null;
        String typeXmlSignature = null;
        String versionXmlSignature = null;
        String protocoleEchange = null;

        // Bytes returned by readFileInBase64 for each File parameter; each stays null until its
        // matching parameter is met.
        byte[] enveloppeReponse = null;
        byte[] reponse = null;
        byte[] signature = null;

        // The type and version of the response file are always mandatory, together with the file
        // itself.
        String typeReponse = null;
        String versionReponse = null;

        // Set only when any value of the enveloppe group is given.
        boolean hasEnveloppeReponse = false;
        // Same rule as the envelope flag, applied to the signature group.
        boolean hasSignature = false;

        logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
        logger.debug("D\u00c3\u00a9but du traintement pour la methode * EnvoyerReponse *...");
        // Filled only after every check has passed, so the service never receives a partial list.
        List<Fichier> fichiers = new ArrayList<Fichier>();

        // Répertoire d'entrée
        File repIn = new File(_inputDirectory);

        // Verification répertoire d'entrée
        if(!repIn.exists()) {
            // The directory is checked before the parameter count, so a missing directory is
            // reported even when the parameters are also wrong.
            throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'existe pas");
        }
        if(!repIn.isDirectory()) {
            throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire");
        }

        // Twelve names are recognised and five of them are mandatory (idSysteme, identifiantPfecd,
        // reponse, typeReponse, versionReponse), hence the 5 to 12 range. The count is of entries,
        // so a repeated name still counts and its last value wins.
        if(_parametres != null && _parametres.length >= 5 && _parametres.length <= 12) {
            for(Parametre parametre: _parametres) {


                // Renseigner le nom du systeme distant
                if(parametre.getNom().trim().equalsIgnoreCase("idSysteme")) {
                    // Every branch compares the declared type ignoring case and surrounding
                    // spaces; a mismatch aborts the call before anything is sent.
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else idSysteme = (String)parametre.getValeur();
                }

                // Renseigner le numero de l'identifiant du PFECD
                else if(parametre.getNom().trim().equalsIgnoreCase("identifiantPfecd")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else identifiantPfecd = (String)parametre.getValeur();
                }

                // Renseigner le type l'enveloppe de reponse
                else if(parametre.getNom().trim().equalsIgnoreCase("typeXmlEnveloppeReponse")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre typeXmlEnveloppeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else typeXmlEnveloppeReponse = (String)parametre.getValeur();
                }

                // Renseigner la version de l'enveloppe de reponse
                else if(parametre.getNom().trim().equalsIgnoreCase("versionXmlEnveloppeReponse")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre versionXmlEnveloppeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else versionXmlEnveloppeReponse = (String)parametre.getValeur();
                }

                // Renseigner le type du fichier de signature
                else if(parametre.getNom().trim().equalsIgnoreCase("typeXmlSignature")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre typeXmlSignature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else typeXmlSignature = (String)parametre.getValeur();
                }

                // Renseigner la version du fichier de signature
                else if(parametre.getNom().trim().equalsIgnoreCase("versionXmlSignature")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre versionXmlSignature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else versionXmlSignature = (String)parametre.getValeur();
                }

                // Renseigner le nom du fichier contenant l'enveloppe de reponse (relatif au répertoire d'entrée)
                else if(parametre.getNom().trim().equalsIgnoreCase("enveloppeReponse")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("File"))
                        throw new ApisInterfacesException("Le parametre enveloppeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
                    else {
                        // The value is a file name resolved against the input directory, e.g.
                        // directory /data/in and value env.xml give /data/in/env.xml.
                        File fichierEntree = new File(repIn, (String)parametre.getValeur());
                        // Lecture du fichier, retour de sa valeur en Base64
                        enveloppeReponse = FileManagementTool.readFileInBase64(fichierEntree
                            .getAbsolutePath());
                    }
                }

                // Renseigner le numero du type de reponse
                else if(parametre.getNom().trim().equalsIgnoreCase("typeReponse")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre typeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else typeReponse = (String)parametre.getValeur();
                }

                // Renseigner la version du type de reponse
                else if(parametre.getNom().trim().equalsIgnoreCase("versionReponse")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre versionReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else versionReponse = (String)parametre.getValeur();
                }

                // Renseigner le nom du fichier contenant la reponse à envoyer (relatif au répertoire d'entrée)
                else if(parametre.getNom().trim().equalsIgnoreCase("reponse")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("File"))
                        throw new ApisInterfacesException("Le parametre reponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
                    else {
                        // Resolved against the input directory in the same way; a second reponse
                        // parameter replaces the bytes read earlier.
                        File fichierEntree = new File(repIn, (String)parametre.getValeur());
                        // Lecture du fichier, retour de sa valeur en Base64
                        reponse = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
                    }
                }

                // Renseigner le nom du fichier de signature (relatif au répertoire d'entrée)
                else if(parametre.getNom().trim().equalsIgnoreCase("signature")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("File"))
                        throw new ApisInterfacesException("Le parametre signature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
                    else {
                        File fichierEntree = new File(repIn, (String)parametre.getValeur());
                        // Lecture du fichier, retour de sa valeur en Base64
                        signature = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
                    }
                }
                // Renseigner le protocole d'echange
                else if(parametre.getNom().trim().equalsIgnoreCase("protocoleEchange")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre protocoleEchange est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else protocoleEchange = (String)parametre.getValeur();
                }
                else {
                    // Any unrecognised name aborts the call, even after some files have already
                    // been read.
                    String err = "Le parametre " + parametre.getNom() + " n'est pas reconnu pour la m\u00c3\u00a9thode * EnvoyerReponse *";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }

            }

            logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * EnvoyerReponse * ...");
            // Mandatory values are checked in a fixed order, so only the first missing one is
            // reported.
            if(idSysteme == null || idSysteme.length() == 0) {
                String err = "[ERREUR] idSysteme non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            if(identifiantPfecd == null || identifiantPfecd.length() == 0) {
                String err = "[ERREUR] identifiantPfecd non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            // Vérification du fichier de reponse à envoyer

            if(reponse == null) {
                String err = "[ERREUR] erreur avec le fichier de reponse, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            // The file check alone is not enough: the response type and version must also be
            // non-empty, since all three make up the Fichier that is always sent.
            if(typeReponse == null || typeReponse.length() == 0) {
                String err = "[ERREUR] typeReponse non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            if(versionReponse == null || versionReponse.length() == 0) {
                String err = "[ERREUR] versionReponse non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            // Vérification du protocole d'échange
            if(protocoleEchange != null && protocoleEchange.length() == 0) {
                // protocoleEchange is the only optional single value. When absent it stays null
                // and is passed to the service as null; when given, it must not be empty.
                String err = "[ERREUR] protocoleEchange non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }
            // Vérification du fichier d'enveloppe, si besoin
            if((typeXmlEnveloppeReponse != null && typeXmlEnveloppeReponse.length() != 0) || (versionXmlEnveloppeReponse != null && versionXmlEnveloppeReponse.length() != 0) || (enveloppeReponse != null)) {
                // The envelope group is all or nothing: giving any of its type, version or file
                // makes the other two mandatory, e.g. typeXmlEnveloppeReponse alone fails on
                // versionXmlEnveloppeReponse. An empty type or version string alone does not
                // trigger the group.
                hasEnveloppeReponse = true;
                if(typeXmlEnveloppeReponse == null || typeXmlEnveloppeReponse.length() == 0) {
                    String err = "[ERREUR] typeXmlEnveloppeReponse non valoris\u00c3\u00a9, abandon de la requete ...";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
                if(versionXmlEnveloppeReponse == null || versionXmlEnveloppeReponse.length() == 0) {
                    String err = "[ERREUR] versionXmlEnveloppeReponse non valoris\u00c3\u00a9, abandon de la requete ...";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
                if(enveloppeReponse == null) {
                    String err = "[ERREUR] erreur avec le fichier d'enveloppe, abandon de la requete ...";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
            }

            // Vérification du fichier de signature, si besoin
            if((typeXmlSignature != null && typeXmlSignature.length() != 0) || (versionXmlSignature != null && versionXmlSignature.length() != 0) || (signature != null)) {
                // The same all-or-nothing rule covers the signature type, version and file. The
                // two groups are independent, so either can be sent without the other.
                hasSignature = true;
                if(typeXmlSignature == null || typeXmlSignature.length() == 0) {
                    String err = "[ERREUR] typeXmlSignature non valoris\u00c3\u00a9, abandon de la requete ...";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
                if(versionXmlSignature == null || versionXmlSignature.length() == 0) {
                    String err = "[ERREUR] versionXmlSignature non valoris\u00c3\u00a9, abandon de la requete ...";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
                if(signature == null) {
                    String err = "[ERREUR] erreur avec le fichier de signature, abandon de la requete ...";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
            }

            // Ajout des fichiers à la liste
            if(hasEnveloppeReponse) fichiers.add(buildFichier(typeXmlEnveloppeReponse, versionXmlEnveloppeReponse, enveloppeReponse));
            // The list order is envelope, then signature, then the response, which always comes
            // last. With only the five mandatory values the list holds one Fichier; with all
            // twelve parameters it holds three.
            if(hasSignature) fichiers.add(buildFichier(typeXmlSignature, versionXmlSignature, signature));
            fichiers.add(buildFichier(typeReponse, versionReponse, reponse));

            logger.debug("Appel de la methode * EnvoyerReponse * ...");
            // The singleton's port must have been set by connexionCarte or connexionLogiciel;
            // exceptions from the port are not caught here and reach the caller.
            retour = ConnexionReponseV4Singleton.getInstance().getPort()
                .envoyerReponse(idSysteme, identifiantPfecd, protocoleEchange, fichiers);

            // Analyse du retour et remplissage de la reponse du module
            Retour[] retours = new Retour[2];
            // The status is boxed and labelled Integer under Statut, and the label is String under
            // Libelle; callers read the result back by these names.
            retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
            retours[1] = new Retour("Libelle", "String", retour.getLibelle());
            return retours;
        }
        else {
            // Reached when the array is null or its size is outside 5 to 12, e.g. 4 entries or 13.
            String err = "[ERREUR] Le nombre d'arguments requis (5 \u00c3\u00a0 12) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * EnvoyerReponse *.";
            logger.debug(err);
            throw new ApisInterfacesException(err);
        }


    }

    /**
     * Copies one file's type, version and bytes into the service's Fichier. The same builder
     * serves the envelope, the signature and the response, so only the values passed tell them
     * apart.
     */
    private static Fichier buildFichier(String type, String version, byte[] data) {
        Fichier fichier = new Fichier();
        fichier.setFileType(type);
        fichier.setTypeVersion(version);
        fichier.setData(data);
        return fichier;
    }
}
