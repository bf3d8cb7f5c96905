/*
 * Checks a list of named parameters, calls the rechercherDossiers operation of the response
 * service through the shared connection singleton, and turns its reply into Retour entries. The
 * public execute unpacks an Object array, and the private execute checks the output directory, the
 * parameter count and each parameter's declared type before any remote call. Optional search
 * criteria are collected as Critere key-value pairs by buildCritere. When the reply carries a
 * folder list, its base64 data is decoded into the output file named by the caller.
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
import net.drarimex.tes.comedec.pfr.reponseV4.Critere;
import net.drarimex.tes.comedec.pfr.reponseV4.RechercherDossiersReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Class that implements the method RechercherDossiers.
 * 
 */
public class RechercherDossiers {
	private static Logger logger = (Logger) LogManager.getLogger(RechercherDossiers.class);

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
		// The casts assume index 0 holds a Parametre array and indexes 1 and 2 hold strings; a
		// shorter array or other types fail here, before any check runs.
		return RechercherDossiers.execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
	}

	/**
	 * Execution of the method. Receive a array of Parametre witch contains a
	 * object named "idSysteme" (verifie) and "fichierSortie", optional
	 * criteria : "idPfecd", "typeActe", "statut". Entre 2 et 5 parametres au
	 * total.<br/>
	 * 
	 * @return non-null tab of Retour[]
	 * @throws ApisInterfacesException
	 *             .
	 */
	private static Retour[] execute(Parametre[] _parametres, String _inputDirectory, String _outputDirectory) throws ApisInterfacesException {
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("DÃ©but du traintement pour la methode * RechercherDossiers *...");

		// Recuperation du repertoire de sortie
		File repOut = new File(_outputDirectory);

		// Verification repOut existe et que c'est un repertoire
		if (!repOut.exists()) {
			throw new ApisInterfacesException("Le rÃ©pertoire de sortie n'existe pas");
		}
		if (!repOut.isDirectory()) {
			throw new ApisInterfacesException("Le rÃ©pertoire de sortie n'est pas un rÃ©pertoire");
		}

		// A count of 2 to 5 allows the two required parameters plus up to three criteria, but the
		// count alone does not rule out repeats: two idSysteme entries pass, and the later value
		// wins.
		if (_parametres == null || _parametres.length < 2 || _parametres.length > 5) {
			String err = "Le nombre d'arguments requis (2 Ã\u00a0 5) est incorrect pour pouvoir executer la mÃ©thode * RechercherDossiers *.";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		String idSysteme = null;
		List<Critere> criteres = new ArrayList<>();

		File fichierSortie = null;

		// Recuperation des parametres passes
		for (Parametre parametre : _parametres) {
			// Names are matched trimmed and case-insensitively, so " IdSysteme " is accepted; each
			// type check runs before the value is cast.
			if (parametre.getNom().trim().equalsIgnoreCase("idSysteme")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}
				idSysteme = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("idPfecd")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}

				// The criterion key is the trimmed name as the caller wrote it, so "TYPEACTE"
				// stays upper case.
				criteres.add(buildCritere(parametre));
			} else if (parametre.getNom().trim().equalsIgnoreCase("typeActe")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre typeActe est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}

				criteres.add(buildCritere(parametre));
			} else if (parametre.getNom().trim().equalsIgnoreCase("statut")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre statut est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}

				criteres.add(buildCritere(parametre));
			} else if (parametre.getNom().trim().equalsIgnoreCase("fichierSortie")) {
				if (!parametre.getType().trim().equalsIgnoreCase("File")) {
					throw new ApisInterfacesException("Le parametre fichierSortie est de type " + parametre.getType() + " et doit etre de type File");
				}
				// Although the declared type must be "File", the value is cast to String and used
				// as a file name resolved against the output directory.
				fichierSortie = new File(repOut, (String) parametre.getValeur());
			} else {
				String err = "Le parametre " + parametre.getNom() + " n'est pas connu pour la mÃ©thode * RechercherDossiers *";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}

		logger.debug("VÃ©rification des parametres avant l'appel de la methode * RechercherDossiers * ...");
		// An empty idSysteme is rejected as well; criteria may be absent, and then the search is
		// sent with an empty list.
		if (idSysteme == null || idSysteme.length() == 0) {
			String err = "[ERREUR] idSysteme non valorisÃ©, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		if (fichierSortie == null) {
			String err = "[ERREUR] fichierSortie non valorisÃ©, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		// Refusing an existing file keeps a previous result from being overwritten, and because
		// the check runs before the remote call, a failed check costs no request.
		if (fichierSortie != null) {
			if (fichierSortie.exists()) {
				String err = "[ERREUR] Le fichier " + fichierSortie.getAbsolutePath() + " existe dÃ©jÃ\u00a0Â\u00a0";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}
		logger.debug("Appel de la methode * RechercherDossiers * ...");

		// The port comes from the shared singleton, so connection setup is done there and not in
		// this method.
		RechercherDossiersReturn retour = ConnexionReponseV4Singleton.getInstance().getPort().rechercherDossiers(idSysteme, criteres);

		// Creation du tableau de retour

		Retour[] retours = new Retour[3];
		// Statut du message
		retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
		// Libelle du message
		retours[1] = new Retour("Libelle", "String", retour.getLibelle());
		// Nombre renvoye par le service
		retours[2] = new Retour("nombre", "Integer", new Integer(retour.getNombre()));
		// With no folder list, no file is written; the caller still gets the three entries, and
		// the status and label are only logged.
		if (retour.getListeDossier() != null) {
			// Ecriture de la liste des dossiers dans le fichier de sortie
			FileManagementTool.writeFileFromBase64(fichierSortie.getAbsolutePath(), retour.getListeDossier().getData());
		} else {
			logger.debug("Pas de fichier en retour, code statut : " + retour.getStatut() + " ; libellÃ© : " + retour.getLibelle());
		}

		return retours;
	}

	/**
	 * Copies the trimmed name and the value; the String cast relies on the callers having checked
	 * the declared type only.
	 */
	private static Critere buildCritere(Parametre parametre) {
		Critere critere = new Critere();

		critere.setCle(parametre.getNom().trim());
		critere.setValeur((String) parametre.getValeur());

		return critere;
	}
}
