/*
 * Runs the EnvoyerReponse operation, which sends a response file, optionally with an envelope file
 * and a signature file, to the ReponseV3 service. Named parameters are read from the array.
 * File-typed parameters are resolved inside the input directory and loaded as bytes with
 * FileManagementTool.readFileInBase64. The response and its type and version are mandatory. The
 * envelope group and the signature group are each optional, but giving any member of a group
 * requires all three of its members. The loaded files are wrapped as Fichier objects in the order
 * envelope, signature, response, and sent with idSysteme and identifiantPfecd through the shared
 * port. The call returns statut and libelle, and every validation failure throws
 * ApisInterfacesException before the remote call.
 */
package net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.commons.tools.FileManagementTool;
import net.drarimex.comedec.comedeclink.apis.reponseV3.client.ConnexionReponseV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponse.EnvoyerReponseReturn;
import net.drarimex.tes.comedec.pfr.reponse.Fichier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

public class EnvoyerReponse {

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================
	
	/** logger objet permettant la creation de trace de log. */
	private static Logger logger = (Logger) LogManager.getLogger(EnvoyerReponse.class);
	
	
	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	/**
	 * Permet d'executer la methode EnvoyerReponse
	 * @param _parametres : les parametres de la methode, le répertoire d'entrée et le répertoire de sortie
	 * @return La liste des retours de la methode
	 * @throws ApisInterfacesException
	 */
	public static Retour[] execute(Object[] _parametres) throws ApisInterfacesException {
		// Same unpacking as the other operations: index 0 is the parameter array, index 1 the
		// input directory, index 2 the output directory, which this method does not use.
		return execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
	}

	/**
	 * Permet d'executer la methode EnvoyerReponse
	 * @param _parametres : les parametres de la methode
	 * @param _inputDirectory : le répertoire d'entrée
	 * @param _outputDirectory : le répertoire de sortie
	 * @return La liste des retours de la methode
	 * @throws ApisInterfacesException
	 */
	public static Retour[] execute(Parametre[] _parametres, String _inputDirectory, String _outputDirectory) throws ApisInterfacesException {
		// The file appender is added to the logger on each call, before any logging.
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("D\u00c3\u00a9but du traintement pour la methode * EnvoyerReponse *...");
		
		// The order of insertion here is the order in which the files are sent to the service.
		List<Fichier> fichiers = new ArrayList<Fichier>();
		
		// Vérification du répertoire d'entrée
		File repIn = new File(_inputDirectory);
		// The directory is checked before any parameter is read, because every File parameter
		// value is a name resolved inside it.
		if (!repIn.exists()) {
			throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'existe pas");
		}
		if (!repIn.isDirectory()) {
			throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire");
		}
		
		// Vérification de la liste des paramètres et des arguments
		if (_parametres == null || _parametres.length < 5 || _parametres.length > 11) {
			String err = "[ERREUR] Le nombre d'arguments requis (5 \u00c3\u00a0 11) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * EnvoyerReponse *.";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}

		// Vérification de l'existence des paramètres utiles
		String idSysteme = null;
		String identifiantPfecd = null;
		String typeReponse = null;
		String versionReponse = null;
		String typeXmlEnveloppeReponse = null;
		String versionXmlEnveloppeReponse = null;
		String typeXmlSignature = null;
		String versionXmlSignature = null;
		byte[] enveloppeReponse = null;
		byte[] reponse = null;
		byte[] signature = null;
		boolean hasEnveloppeReponse = false;
		boolean hasSignature = false;
		File fichierEntree = null;
		// Names and types are matched after trimming and ignoring case, and a repeated name
		// overwrites the earlier value. String parameters are stored as given, while File
		// parameters carry a file name relative to repIn.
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
			} else if (parametre.getNom().trim().equalsIgnoreCase("typeXmlEnveloppeReponse")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre typeXmlEnveloppeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				typeXmlEnveloppeReponse = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("versionXmlEnveloppeReponse")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre versionXmlEnveloppeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				versionXmlEnveloppeReponse = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("typeXmlSignature")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre typeXmlSignature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				typeXmlSignature = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("versionXmlSignature")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre versionXmlSignature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				versionXmlSignature = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("enveloppeReponse")) {
				if (!parametre.getType().trim().equalsIgnoreCase("File")) {
					throw new ApisInterfacesException("Le parametre enveloppeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File"); 
				}
				// The envelope path is resolved under the input directory; if reading yields null,
				// the envelope group check below rejects the request.
				fichierEntree = new File(repIn, (String) parametre.getValeur());
				enveloppeReponse = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
			} else if (parametre.getNom().trim().equalsIgnoreCase("typeReponse")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre typeReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				typeReponse = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("versionReponse")) {
				if (!parametre.getType().trim().equalsIgnoreCase("String")) {
					throw new ApisInterfacesException("Le parametre versionReponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String"); 
				}
				versionReponse = (String) parametre.getValeur();
			} else if (parametre.getNom().trim().equalsIgnoreCase("reponse")) {
				if (!parametre.getType().trim().equalsIgnoreCase("File")) {
					throw new ApisInterfacesException("Le parametre reponse est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File"); 
				}
				fichierEntree = new File(repIn, (String) parametre.getValeur());
				// The response file is read the same way; the reponse null check below covers both
				// a missing parameter and a null read result.
				reponse = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
			} else if (parametre.getNom().trim().equalsIgnoreCase("signature")) {
				if (!parametre.getType().trim().equalsIgnoreCase("File")) {
					throw new ApisInterfacesException("Le parametre signature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File"); 
				}
				fichierEntree = new File(repIn, (String) parametre.getValeur());
				// The signature file is read the same way; a null result is caught by the
				// signature group check.
				signature = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
			} else {
				String err = "Le parametre " + parametre.getNom() + " n'est pas reconnu pour la m\u00c3\u00a9thode * EnvoyerReponse *";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}
	
		logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * EnvoyerReponse * ...");
		// The mandatory values are checked only after the loop, so parameter order does not
		// matter.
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
		
		// The response content is required whatever else is supplied.
		if (reponse == null) {
			String err = "[ERREUR] erreur avec le fichier de reponse, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		
		// typeReponse and versionReponse describe the mandatory response file and must be
		// non-empty.
		if (typeReponse == null || typeReponse.length() == 0) {
			String err = "[ERREUR] typeXmlEnveloppeReponse non valoris\u00c3\u00a9, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		
		if (versionReponse == null || versionReponse.length() == 0) {
			String err = "[ERREUR] versionXmlEnveloppeReponse non valoris\u00c3\u00a9, abandon de la requete ...";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
		
		// Because && binds tighter than ||, the envelope group starts when the type is non-empty,
		// the version is non-empty, or the envelope bytes were loaded; for example, giving only
		// versionXmlEnveloppeReponse sets the flag, and the type check that follows then throws.
		if (typeXmlEnveloppeReponse != null && typeXmlEnveloppeReponse.length() != 0 || versionXmlEnveloppeReponse != null && versionXmlEnveloppeReponse.length() != 0 || enveloppeReponse != null) {
			hasEnveloppeReponse = true;

			// Once the group has started, all three members must be present, so a partial envelope
			// is rejected rather than silently dropped.
			if (typeXmlEnveloppeReponse == null || typeXmlEnveloppeReponse.length() == 0) {
				String err = "[ERREUR] typeXmlEnveloppeReponse non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}

			if (versionXmlEnveloppeReponse == null || versionXmlEnveloppeReponse.length() == 0) {
				String err = "[ERREUR] versionXmlEnveloppeReponse non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}

			if (enveloppeReponse == null) {
				String err = "[ERREUR] erreur avec le fichier d'enveloppe, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}
		
		// Same rule for the signature: any one of type, version or loaded bytes starts the group,
		// and all three are then required.
		if (typeXmlSignature != null && typeXmlSignature.length() != 0 || versionXmlSignature != null && versionXmlSignature.length() != 0 || signature != null) {
			hasSignature = true;

			if (typeXmlSignature == null || typeXmlSignature.length() == 0) {
				String err = "[ERREUR] typeXmlSignature non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}

			if (versionXmlSignature == null || versionXmlSignature.length() == 0) {
				String err = "[ERREUR] versionXmlSignature non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}

			if (signature == null) {
				String err = "[ERREUR] erreur avec le fichier de signature, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}
		
		// The envelope goes first when present, then the signature, as the list order is kept in
		// the request.
		if (hasEnveloppeReponse) {
			fichiers.add(buildFichier(typeXmlEnveloppeReponse, versionXmlEnveloppeReponse, enveloppeReponse));
		}
		
		if (hasSignature) {
			fichiers.add(buildFichier(typeXmlSignature, versionXmlSignature, signature));
		}
		// The response is always added, and always last.
		fichiers.add(buildFichier(typeReponse, versionReponse, reponse));

		logger.debug("Appel de la methode * EnvoyerReponse * ...");
		// getPort returns null if no connexion method has run, and this line then throws a
		// NullPointerException; otherwise the files are sent in a single remote call.
		EnvoyerReponseReturn retour = ConnexionReponseV3Singleton.getInstance().getPort().envoyerReponse(idSysteme, identifiantPfecd, fichiers);
		Retour[] retours = new Retour[2];
		// Same result layout as AcquitterStatut: index 0 is the Integer statut and index 1 is the
		// String libelle.
		retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
		retours[1] = new Retour("Libelle", "String", retour.getLibelle());

		return retours;
	}

	/**
	 * Construit l'objet fichier d'apres les parametres.
	 * @param type type xml du fichier
	 * @param version version du fichier
	 * @param data contenu du fichier
	 * @return un objet Fichier
	 */
	private static Fichier buildFichier(String type, String version, byte[] data) {
		// Each call creates a new Fichier; the byte array is set as returned by the file read,
		// with no copying or re-encoding here.
		Fichier fichier = new Fichier();
		fichier.setFileType(type);
		fichier.setTypeVersion(version);
		fichier.setData(data);
		return fichier;
	}	
}
