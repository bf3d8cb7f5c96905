/*
 * Runs the AcquitterStatut operation of the ReponseV3 service from a generic parameter array. The
 * public entry unpacks a Parametre array and two directory strings. The private method checks that
 * the parameters are exactly idSysteme, identifiantPfecd and statut, each typed String and
 * non-empty. It then calls the port held by ConnexionReponseV3Singleton and wraps the returned
 * statut and libelle as two Retour values. Any count, name, type or emptiness problem throws
 * ApisInterfacesException before the remote call, and a connexion method must already have run.
 */
package net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.reponseV3.client.ConnexionReponseV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponse.AcquitterStatutReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

public class AcquitterStatut {
	
	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================
	
	/** logger objet permettant la creation de trace de log. */
	private static Logger logger = (Logger) LogManager.getLogger(AcquitterStatut.class);
	
	
	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	/**
	 * Permet d'executer la methode AcquitterStatut
	 * @param _parametres : les parametres de la methode, le répertoire d'entrée et le répertoire de sortie
	 * @return La liste des retours de la methode
	 * @throws ApisInterfacesException
	 */
	public static Retour[] execute(Object[] _parametres) throws ApisInterfacesException {
		// Expects index 0 to be a Parametre array and indexes 1 and 2 to be Strings; any other
		// shape fails with a cast or index exception, not ApisInterfacesException.
		return execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
	}

	/**
	 * Permet d'executer la methode AcquitterStatut
	 * @param _parametres : les parametres de la methode
	 * @param _inputDirectory : le répertoire d'entrée
	 * @param _outputDirectory : le répertoire de sortie
	 * @return La liste des retours de la methode
	 * @throws ApisInterfacesException
	 */
	private static Retour[] execute(Parametre[] _parametres, String _inputDirectory, String _outputDirectory) throws ApisInterfacesException {
		// The shared file appender is added to this class's logger on every call, before anything
		// is logged.
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("D\u00c3\u00a9but du traintement pour la methode * AcquitterStatut *...");
		
		// Vérification de la liste des paramètres et des arguments
		if (_parametres == null || _parametres.length != 3) {
			String err = "Le nombre d'arguments requis (3) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * AcquitterStatut *.";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		// Vérification de l'existence des paramètres utiles
		String idSysteme = null;
		String identifiantPfecd = null;
		String statut = null;
		// Names and types are compared after trimming and ignoring case; a repeated name
		// overwrites the earlier value, and any unrecognised name aborts the call.
		for (Parametre parametre : _parametres) {
			if (parametre.getNom().trim().equalsIgnoreCase("idSysteme")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				idSysteme = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("identifiantPfecd")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				identifiantPfecd = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("statut")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre jetonSession est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				statut = (String) parametre.getValeur();		
			} else {
				String err = "Le parametre " + parametre.getNom() + " n'est pas connu pour la m\u00c3\u00a9thode * AcquitterStatut *";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}
	
		logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * AcquitterStatut * ...");
		// These checks run after the loop, so an absent parameter and an empty string are rejected
		// the same way.
		if (idSysteme == null || idSysteme.length() == 0) {
			String err = "[ERREUR] idSysteme non valoris\u00c3\u00a9, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		
		if (identifiantPfecd == null || identifiantPfecd.length() == 0) {
			String err = "[ERREUR] identifiantPfecd non valoris\u00c3\u00a9, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		
		if (statut == null || statut.length() == 0) {
			String err = "[ERREUR] statut non valoris\u00c3\u00a9, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		logger.debug("Appel de la methode * AcquitterStatut * ...");
		// If no connexion method has run, getPort returns null and this call fails with a
		// NullPointerException.
		AcquitterStatutReturn retour = ConnexionReponseV3Singleton.getInstance().getPort().acquitterStatut(idSysteme, identifiantPfecd, statut);
		// Callers read results by position: index 0 is the Integer statut and index 1 is the
		// String libelle.
		Retour[] retours = new Retour[2];
		retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
		retours[1] = new Retour("Libelle", "String", retour.getLibelle());
		
		return retours;
	}
}
