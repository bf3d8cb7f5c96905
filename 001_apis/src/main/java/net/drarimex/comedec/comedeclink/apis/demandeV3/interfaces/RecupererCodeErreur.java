package net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.demandeV3.client.ConnexionDemandeV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.demande.RecupererCodeErreurReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * RecupererCodeErreur
 */
public class RecupererCodeErreur {

	//Logger
	private static Logger logger											= (Logger)LogManager.getLogger(RecupererCodeErreur.class);

	/**
	 * Début du traitement.
	 * 
	 * @param params Les paramètres, l'appel se fait donc de la forme : params[0] = Parametre[] params; params[1] = input directory; params[2] = output directory.
	 * @return Le tableau des paramètres retournés.
	 * @throws ApisInterfacesException
	 */
	public static Retour[] execute(Object[] params) throws ApisInterfacesException {
		// Expects params[0] to be a Parametre[] and params[1], params[2] to be Strings. A shorter
		// array or other types fail with a Java runtime exception before any check below runs.
		return execute((Parametre[])params[0], (String)params[1], (String)params[2]);
	}
	
	/**
	 * Début du traitement.
	 * 
	 * <ul>
	 * 3 parametres  en entrée
	 * <li>Nom :	idSysteme		Type :	String</li>
	 * <li>Nom :	identifiantPfecd		Type :	String</li>
	 * <li>Nom :	statut		Type :	String</li>
	 * </ul>
	 * <ul>
	 * 3 parametres en sortie
	 * <li>Nom :	Statut			Type :	Integer</li>
	 * <li>Nom :	Libelle			Type :	String</li>
	 * <li>Nom :	CodeErreur		Type :	String</li>
	 * </ul>
	 * 
	 * @param params Les paramètres d'entrée
	 * 
	 * @param inputDirectory Le répertoire d'entrée. Ce paramètre n'est pas utilisé
	 * 
	 * @param outputDirectory Le répertoire de sortie. Ce paramètre n'est pas utilisé
	 * @return Le tableau des paramètres retournés.
	 * @throws ApisInterfacesException
	 */
	private static Retour[] execute(final Parametre[] params, String inputDirectory, String outputDirectory) throws ApisInterfacesException {
		// Attaches the ComedecLink file appender to this logger before the first message, so the
		// debug traces below go to the same log file.
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("D\u00c3\u00a9but du traintement pour la methode * RecupererCodeErreur *...");
		
		/**
		 * Récupération des paramètres
		 */
		if(params != null && (params.length == 3)) {
			String idSysteme = null;
			String identifiantPfecd = null;
			String statut = null;

			for(final Parametre parametre : params) {
				// Names and declared types are compared after trim() and ignoring case, so "
				// IdSysteme " with type "string" is accepted.
				if(parametre.getNom().trim().equalsIgnoreCase("idSysteme")){
					//Vérification du type
					if(!parametre.getType().trim().equalsIgnoreCase("String")){
						throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
					// Only the declared type is checked. The value itself must really be a String,
					// or this cast throws ClassCastException.
					idSysteme = (String)parametre.getValeur();
				}
				else if(parametre.getNom().trim().equalsIgnoreCase("identifiantPfecd")){
					//Vérification du type
					if(!parametre.getType().trim().equalsIgnoreCase("String")){
						throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
					identifiantPfecd = (String)parametre.getValeur();
				}
				else if(parametre.getNom().trim().equalsIgnoreCase("statut")){
					//Vérification du type
					if(!parametre.getType().trim().equalsIgnoreCase("String")){
						throw new ApisInterfacesException("Le parametre statut est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
					statut = (String)parametre.getValeur();
				}
				else{
					final String err = "Le parametre " + parametre.getNom() + " n'est pas connu pour la m\u00c3\u00a9thode * RecupererCodeErreur *";
					logger.debug(err);
					
					throw new ApisInterfacesException(err);
				}
			}

			logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * RecupererCodeErreur * ...");
			// An empty string counts as missing. A string of spaces passes, since only its length
			// is tested.
			if(idSysteme == null || idSysteme.length() == 0) {
				final String err = "[ERREUR] idSysteme non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);

				throw new ApisInterfacesException(err);
			}
			if(identifiantPfecd == null || identifiantPfecd.length() == 0) {
				final String err = "[ERREUR] identifiantPfecd non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);

				throw new ApisInterfacesException(err);
			}
			if(statut == null || statut.length() == 0) {
				final String err = "[ERREUR] statut non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);

				throw new ApisInterfacesException(err);
			}

			// The web service is reached only after all three values have passed the checks.
			logger.debug("Appel de la methode * RecupererCodeErreur * ...");
			//Appel du WS
			final RecupererCodeErreurReturn retour = ConnexionDemandeV3Singleton.getInstance().getPort().recupererCodeErreur(idSysteme, identifiantPfecd, statut);
			
			//Traitement des retours
			final Retour[] retours = new Retour[3];

			// The output order is fixed: Statut at index 0, Libelle at 1, CodeErreur at 2.
			retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
			retours[1] = new Retour("Libelle", "String", retour.getLibelle());
			retours[2] = new Retour("CodeErreur", "String", retour.getCodeErreur());
			
			return retours;
		}
		else{
			final String err = "Le nombre d'arguments requis (3) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * RecupererCodeErreur *.";
			logger.debug(err);
			
			throw new ApisInterfacesException(err);
		}
	}
}
