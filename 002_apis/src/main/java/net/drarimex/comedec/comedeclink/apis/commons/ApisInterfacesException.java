package net.drarimex.comedec.comedeclink.apis.commons;

/**
 * Erreur levee par les methodes execute des API : parametre absent, mal type ou inconnu, repertoire ou fichier invalide.
 */
public class ApisInterfacesException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApisInterfacesException(String message) {
		super(message);
	}
}
