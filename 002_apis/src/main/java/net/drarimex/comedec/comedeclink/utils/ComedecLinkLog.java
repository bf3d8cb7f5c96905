package net.drarimex.comedec.comedeclink.utils;

import java.io.File;

import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Fournit l'appender fichier partage par toutes les classes des API. Le fichier de log est donne par la propriete
 * systeme comedeclink.log.fichier (par defaut comedeclink.log dans le repertoire temporaire). Le niveau des traces
 * reste celui de la configuration log4j2 de l'application.
 */
public class ComedecLinkLog {

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	/** Propriete systeme donnant le chemin du fichier de log. */
	public static final String PROPRIETE_FICHIER = "comedeclink.log.fichier";

	private static ComedecLinkLog instance = null;

	private final FileAppender fileAppender;

	public static synchronized ComedecLinkLog getInstance() {
		if (instance == null) {
			instance = new ComedecLinkLog();
		}
		return instance;
	}

	private ComedecLinkLog() {
		String fichier = System.getProperty(PROPRIETE_FICHIER, new File(System.getProperty("java.io.tmpdir"), "comedeclink.log").getPath());
		fileAppender = FileAppender.newBuilder()
				.setName("ComedecLinkLog")
				.withFileName(fichier)
				.setLayout(PatternLayout.newBuilder().withPattern("%d{ISO8601} %-5p [%c] %m%n").build())
				.build();
		fileAppender.start();
	}

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	public FileAppender getFileAppender() {
		return fileAppender;
	}
}
