package net.drarimex.comedec.comedeclink.apis.commons.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Lecture et ecriture des fichiers echanges avec la plateforme. Le contenu circule tel quel dans le champ data
 * (base64Binary) des Fichier : l'encodage base64 est fait par JAXB sur le fil.
 */
public class FileManagementTool {

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	private static Logger logger = (Logger) LogManager.getLogger(FileManagementTool.class);

	private FileManagementTool() {
	}

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	/**
	 * Lit le fichier pour le champ data d'un Fichier.
	 * @param chemin : chemin du fichier
	 * @return le contenu du fichier, ou null s'il ne peut etre lu
	 */
	public static byte[] readFileInBase64(String chemin) {
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		try {
			return Files.readAllBytes(Paths.get(chemin));
		} catch (IOException e) {
			logger.debug("[ERREUR] Lecture impossible du fichier " + chemin + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Ecrit le champ data d'un Fichier recu dans un fichier.
	 * @param chemin : chemin du fichier a ecrire
	 * @param data : contenu recu
	 * @throws ApisInterfacesException si le fichier ne peut etre ecrit
	 */
	public static void writeFileFromBase64(String chemin, byte[] data) throws ApisInterfacesException {
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		try {
			Files.write(Paths.get(chemin), data == null ? new byte[0] : data);
		} catch (IOException e) {
			String err = "[ERREUR] Ecriture impossible du fichier " + chemin + " : " + e.getMessage();
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
	}
}
