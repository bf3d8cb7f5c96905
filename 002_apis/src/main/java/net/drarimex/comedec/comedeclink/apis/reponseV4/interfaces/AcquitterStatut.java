/*
 * Acknowledges a status on the V4 response web service. The public entry point unpacks a generic
 * Object array and hands it to the worker. The worker matches each named parameter, requires all
 * three values to be non-empty strings, and calls acquitterStatut on the port held by
 * ConnexionReponseV4Singleton. That port must already have been set by connexionCarte or
 * connexionLogiciel; until then getPort returns null and the call fails with a
 * NullPointerException. The service's status and label come back as a two-entry Retour array.
 */
package net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.reponseV4.client.ConnexionReponseV4Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponseV4.AcquitterStatutReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Impl√©mentation de la methode AcquitterStatut API Reponse V4 CEF
 * 
 */
public class AcquitterStatut {

    /**
     * Shared by every call; the ComedecLinkLog file appender is attached to it at the start of
     * each execution.
     */
    private static Logger logger = (Logger) LogManager
        .getLogger(AcquitterStatut.class);

    /**
     * @see AcquitterStatut#execute(Parametre[],String,String)
     */
    public static Retour[] execute(Object[] _parametres)
        throws ApisInterfacesException {
        // Slot 0 must hold the Parametre array and slots 1 and 2 the directory strings; an array
        // with fewer than three entries, or with other types in those slots, fails with a runtime
        // exception before any check runs.
        return execute((Parametre[])_parametres[0], (String)_parametres[1], (String)_parametres[2]);
    }

    private static Retour[] execute(Parametre[] _parametres, String _inputDirectory,
        String _outputDirectory)
        throws ApisInterfacesException {

        AcquitterStatutReturn retour;
        String idSysteme = null;
        String identifiantPfecd = null;
        String statut = null;

        logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
        logger.debug("D\u00c3\u00a9but du traintement pour la methode * AcquitterStatut *...");
        // Exactly three entries are required, but only the count is checked, not that the names
        // differ: a repeated name leaves another value null, which the checks below reject, e.g.
        // idSysteme twice plus statut fails on identifiantPfecd.
        if(_parametres != null && _parametres.length == 3) {

            // Names are matched after trimming and ignoring case, and the declared type must be
            // String under the same rule; any other name aborts the whole call at once.
            for(Parametre parametre: _parametres) {
                if(parametre.getNom().trim().equalsIgnoreCase("idSysteme")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else idSysteme = (String)parametre.getValeur();
                }
                // Renseigner l'identifiant du PFECD
                else if(parametre.getNom().trim().equalsIgnoreCase("identifiantPfecd")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else identifiantPfecd = (String)parametre.getValeur();
                }
                // Renseigner le statut à acquitter
                else if(parametre.getNom().trim().equalsIgnoreCase("statut")) {
                    if(!parametre.getType().trim().equalsIgnoreCase("String"))
                        throw new ApisInterfacesException("Le parametre statut est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
                    else statut = (String)parametre.getValeur();
                }
                else {
                    String err = "Le parametre " + parametre.getNom() + " n'est pas connu pour la m\u00c3\u00a9thode * AcquitterStatut *";
                    logger.debug(err);
                    throw new ApisInterfacesException(err);
                }
            }

            logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * AcquitterStatut * ...");
            // An empty string counts as missing, so each of the three values needs at least one
            // character; the checks run in a fixed order and only the first failure is reported.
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
            if(statut == null || statut.length() == 0) {
                String err = "[ERREUR] statut non valoris\u00c3\u00a9, abandon de la requete ...";
                logger.debug(err);
                throw new ApisInterfacesException(err);
            }

            logger.debug("Appel de la methode * AcquitterStatut * ...");
            // Exceptions thrown by the web service port are not caught here and reach the caller
            // unchanged.
            retour = ConnexionReponseV4Singleton.getInstance().getPort().acquitterStatut(idSysteme, identifiantPfecd, statut);
            // Analyse du retour et remplissage de la reponse du module
            Retour[] retours = new Retour[2];
            // The status is boxed and labelled Integer under the name Statut, and the label is
            // String under Libelle; callers read the result back by these names.
            retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
            retours[1] = new Retour("Libelle", "String", retour.getLibelle());
            return retours;
        }
        else {
            String err = "Le nombre d'arguments requis (3) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * AcquitterStatut *.";
            logger.debug(err);
            throw new ApisInterfacesException(err);
        }

    }

}
