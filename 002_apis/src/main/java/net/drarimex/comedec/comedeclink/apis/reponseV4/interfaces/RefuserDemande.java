package net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces;

import java.io.File;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.reponseV4.client.ConnexionReponseV4Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponseV4.RefuserDemandeReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Class that implements the method RefuserDemande.
 * 
 */
public class RefuserDemande {
	private static Logger logger = (Logger) LogManager.getLogger(RefuserDemande.class);

	/**
	 * Execution of the method manufacturer from a array of objects<br/>
	 * _parametre[0] : Parametre[]<br/>
	 * _parametre[1] : String (inputDirectory)<br/>
	 * _parametre[2] : String (outputDirectory).
	 * 
	 * @param _parametres
	 *            the _parametre
	 * @return non-null tab of Retour[]
	 */
	public static Retour[] execute(Object[] _parametres) throws ApisInterfacesException {
		// Each slot is cast as it stands, so a wrong element type throws ClassCastException, and
		// an array shorter than three throws ArrayIndexOutOfBoundsException, before any check
		// runs.
		return RefuserDemande.execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
	}

	/**
	 * Execution of the method. Receive a array of Parametre witch contains a
	 * object named "idSysteme" (verifie), "identifiantPfecd" (valide) et le
	 * motif de refus.<br/>
	 * 
	 * @return non-null tab of Retour[]
	 * @throws ApisInterfacesException
	 *             .
	 */
	public static Retour[] execute(Parametre[] _parametres, String _inputDirectory, String _outputDirectory) throws ApisInterfacesException {
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("DÃ©but du traintement pour la methode * RefuserDemande *...");

		// Recuperation du repertoire de sortie
		File repOut = new File(_outputDirectory);

		// Verification repOut existe et que c'est un repertoire
		if (!repOut.exists()) {
			// The output directory is checked before the parameters, so a bad directory is
			// reported first, even though this method writes no file.
			throw new ApisInterfacesException("Le rÃ©pertoire de sortie n'existe pas");
		}
		if (!repOut.isDirectory()) {
			throw new ApisInterfacesException("Le rÃ©pertoire de sortie n'est pas un rÃ©pertoire");
		}

		// All three names are required, so the count is exact. A repeated name leaves another one
		// unset, and the empty checks below catch it. For example, two idSysteme and one
		// motifRefus leave identifiantPfecd null.
		if (_parametres == null || _parametres.length != 3) {
			String err = "[ERREUR] Le nombre d'arguments requis (3) est incorrect pour pouvoir executer la mÃ©thode * RefuserDemande *.";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		String idSysteme = null;
		String identifiantPfecd = null;
		String motifRefus = null;

		// Recuperation des parametres passes
		for (Parametre parametre : _parametres) {
			// Names and types are compared trimmed and ignoring case. A null name or type throws
			// NullPointerException.
			if (parametre.getNom().trim().equalsIgnoreCase("idSysteme")) {
				// Recuperation de idSysteme
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}

				idSysteme = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("identifiantPfecd")) {
				// Recuperation de identifiantPfecd
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}

				identifiantPfecd = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("motifRefus")) {
				// Recuperation du motif de refus
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre motifRefus est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}

				motifRefus = (String) parametre.getValeur();
			} else {
				String err = "Le parametre " + parametre.getNom() + " n'est pas reconnu pour la mÃ©thode * RefuserDemande *";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}

		logger.debug("VÃ©rification des paramÃ¨tres avant l'appel de la methode * RefuserDemande * ...");
		if (idSysteme == null || idSysteme.length() == 0) {
			String err = "[ERREUR] idSysteme non valorisÃ©, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		if (identifiantPfecd == null || identifiantPfecd.length() == 0) {
			String err = "[ERREUR] identifiantPfecd non valorisÃ©, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		// All three values must be non-empty before the remote call is made, so no request is sent
		// with a blank reason.
		if (motifRefus == null || motifRefus.length() == 0) {
			String err = "[ERREUR] motifRefus non valorisÃ©, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		logger.debug("Appel de la methode * RefuserDemande * ...");

		RefuserDemandeReturn retour = ConnexionReponseV4Singleton.getInstance().getPort().refuserDemande(idSysteme, identifiantPfecd, motifRefus);

		// There are always two entries, status then label. No file comes back from this method.
		Retour[] retours = new Retour[2];
		// Statut du message
		retours[0] = new Retour("Statut", "Integer", retour.getStatut());
		// Libelle du message
		retours[1] = new Retour("Libelle", "String", retour.getLibelle());

		return retours;
	}
}
