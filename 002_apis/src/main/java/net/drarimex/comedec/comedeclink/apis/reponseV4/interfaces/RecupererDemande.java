package net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.V4.types.IdentifierTypeFichierRecupereV4;
import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.commons.tools.FileManagementTool;
import net.drarimex.comedec.comedeclink.apis.reponseV4.client.ConnexionReponseV4Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponseV4.Fichier;
import net.drarimex.tes.comedec.pfr.reponseV4.RecupererDemandeReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Class that implements the method RecupererDemande (AAM & EC).
 * 
 * 
 */
public class RecupererDemande {
	private static Logger logger = (Logger) LogManager.getLogger(RecupererDemande.class);

	/**
	 * Execution of the method constructor from a array of objects<br/>
	 * _parametre[0] : Parametre[]<br/>
	 * _parametre[1] : String (inputDirectory)<br/>
	 * _parametre[2] : String (outputDirectory).
	 * 
	 * @param _parametres
	 *            the _parametres
	 * @return non-null tab of Retour[]
	 */
	public static Retour[] execute(Object[] _parametres) throws ApisInterfacesException {
		// Each slot is cast as it stands, so a wrong element type throws ClassCastException, and
		// an array shorter than three throws ArrayIndexOutOfBoundsException, before any check
		// runs.
		return RecupererDemande.execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
	}

	/**
	 * Execution of the method. Receive a array of Parametre witch contains a
	 * object named "idSysteme" (verifie), "identifiantPfecd" (valide),
	 * "protocoleEchange" (parametre optionnel). Puis les fichiers
	 * "fichierEnveloppe" et "fichierDemande".<br/>
	 * 
	 * @return non-null tab of Retour[]
	 * @throws ApisInterfacesException
	 *             .
	 */
	public static Retour[] execute(Parametre[] _parametres, String _inputDirectory, String _outputDirectory) throws ApisInterfacesException {
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("DÃ©but du traintement pour la methode * RecupererDemande *...");

		// Recuperation du repertoire de sortie
		File repOut = new File(_outputDirectory);

		// Verification repOut existe et que c'est un repertoire
		if (!repOut.exists()) {
			throw new ApisInterfacesException("Le rÃ©pertoire de sortie n'existe pas");
		}
		if (!repOut.isDirectory()) {
			throw new ApisInterfacesException("Le rÃ©pertoire de sortie n'est pas un rÃ©pertoire");
		}

		// Only the array length is bounded here, and the loop checks the names. A repeated name
		// replaces the earlier value, so a valid count does not prove that each expected name is
		// present. protocoleEchange is the only optional value.
		if (_parametres == null || (_parametres.length < 4 || _parametres.length > 5)) {
			String err = "[ERREUR] Le nombre d'arguments requis (4 pour les AAM ou 5 pour les EC) est incorrect pour pouvoir executer la mÃ©thode * RecupererDemande *.";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		String idSysteme = null;
		String identifiantPfecd = null;
		String protocoleEchange = null;

		File fichierEnveloppe = null;
		File fichierDemande = null;

		// Recuperation des parametres passes
		for (Parametre parametre : _parametres) {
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
			} else if (parametre.getNom().trim().equalsIgnoreCase("fichierEnveloppe")) {
				// Recuperation du nom de fichier
				if (!parametre.getType().trim().equalsIgnoreCase("File")) {
					throw new ApisInterfacesException("Le parametre fichierEnveloppe est de type " + parametre.getType() + " et doit Ãªtre de type File");
				}

				fichierEnveloppe = new File(repOut, (String) parametre.getValeur());
			} else if (parametre.getNom().trim().equalsIgnoreCase("fichierDemande")) {
				// Recuperation du nom de fichier
				if (!parametre.getType().trim().equalsIgnoreCase("File")) {
					throw new ApisInterfacesException("Le parametre fichierDemande est de type " + parametre.getType() + " et doit Ãªtre de type File");
				}

				fichierDemande = new File(repOut, (String) parametre.getValeur());
			} else if (parametre.getNom().trim().equalsIgnoreCase("protocoleEchange")) {
				// Recuperation du type de protocole
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre protocoleEchange est de type " + parametre.getType() + " et doit Ãªtre de type String");
				}

				protocoleEchange = (String) parametre.getValeur();
			} else {
				String err = "Le parametre " + parametre.getNom() + " n'est pas reconnu pour la mÃ©thode * RecupererDemande *";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}

		logger.debug("VÃ©rification des paramÃ¨tres avant l'appel de la methode * RecupererDemande * ...");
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
		// protocoleEchange may be absent and is then passed to the service as null. If it is
		// given, it must not be empty.
		if (protocoleEchange != null) {
			if (protocoleEchange.length() == 0) {
				String err = "[ERREUR] protocoleEchange non valorisÃ©, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}

		}

		// Both files are checked for existence before the remote call, so an existing file stops
		// the request before anything is sent.
		if (fichierEnveloppe != null) {
			if (fichierEnveloppe.exists()) {
				String err = "[ERREUR] Le fichier " + fichierEnveloppe.getAbsolutePath() + " existe dÃ©jÃ\u00a0Â\u00a0";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}

		if (fichierDemande != null) {
			if (fichierDemande.exists()) {
				String err = "[ERREUR] Le fichier " + fichierDemande.getAbsolutePath() + " existe dÃ©jÃ\u00a0Â\u00a0";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}

		logger.debug("Appel de la methode * RecuperationEC * ...");
		RecupererDemandeReturn retour = ConnexionReponseV4Singleton.getInstance().getPort().recupererDemande(idSysteme, identifiantPfecd, protocoleEchange);

		// There are two fixed entries, then two more per returned file. With no files, the result
		// holds only status and label.
		ArrayList<Retour> retoursArrayList = new ArrayList<Retour>();

		// Statut du message
		retoursArrayList.add(new Retour("Statut", "Integer", Integer.valueOf(retour.getStatut())));
		// Libelle du message
		retoursArrayList.add(new Retour("Libelle", "String", retour.getLibelle()));

		List<Fichier> fichiers = retour.getFichiers();
		if (fichiers != null) {
			for (Fichier f : fichiers) {
				// ajout de FILE_Type dans retour
				retoursArrayList.add(new Retour(f.getFileType(), "String", f.getFileType()));

				// ajout de typeVersion dans retour
				retoursArrayList.add(new Retour(f.getTypeVersion(), "String", f.getTypeVersion()));

				File fileToWrite = null;
				// Only the request and envelope types go to the caller's names. Any other type, or
				// one whose name the caller did not give, is named after its own type string, which
				// comes from the service response and is therefore checked by fichierDansRepertoire.
				switch (IdentifierTypeFichierRecupereV4.getTypeFichierCLDemande(f.getFileType())) {
				case FICHIER_DEMANDE:
					fileToWrite = fichierDemande;
					break;
				case FICHIER_ENVELOPPE_DEMANDE:
					fileToWrite = fichierEnveloppe;
					break;
				default:
					break;
				}
				if (fileToWrite == null) {
					// autre type de fichier, ou fichier non nomme : nomme d'apres son type
					fileToWrite = fichierDansRepertoire(repOut, f.getFileType());
				}

				// Ecriture des fichiers dans le repertoire de sortie
				FileManagementTool.writeFileFromBase64(fileToWrite.getAbsolutePath(), f.getData());
			}
		} else {
			logger.debug("Pas de fichiers en retour, code retour : " + retour.getStatut() + " ; libellÃ© : " + retour.getLibelle());
		}

		// With an empty array argument, toArray allocates an array of exactly the list's size.
		return retoursArrayList.toArray(new Retour[0]);
	}

	/**
	 * The name is resolved against the directory and canonicalised, which follows ".." and
	 * symbolic links. A name that ends up outside the directory or on the directory itself is
	 * refused. For example, with /out, "a/../../x" becomes /x and "." becomes /out, and both are
	 * rejected. An IOException is reported as an ApisInterfacesException.
	 */
	private static File fichierDansRepertoire(File repertoire, String nom) throws ApisInterfacesException {
		File fichier = new File(repertoire, nom);
		try {
			Path base = repertoire.getCanonicalFile().toPath();
			Path chemin = fichier.getCanonicalFile().toPath();
			// Path.startsWith compares whole name elements, so /out2/x does not count as inside
			// /out.
			if (!chemin.startsWith(base) || chemin.equals(base)) {
				String err = "[ERREUR] Le nom de fichier " + nom + " sort du rÃ©pertoire de sortie";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		} catch (IOException e) {
			String err = "[ERREUR] Impossible de rÃ©soudre le chemin du fichier " + nom;
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		return fichier;
	}

}
