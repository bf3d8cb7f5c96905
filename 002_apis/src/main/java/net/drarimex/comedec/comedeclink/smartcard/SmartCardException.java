package net.drarimex.comedec.comedeclink.smartcard;

/**
 * Erreur d'acces a la carte a puce : bibliotheque PKCS#11 absente, aucun lecteur ou aucune carte, code PIN refuse.
 */
public class SmartCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public SmartCardException(String message) {
		super(message);
	}

	public SmartCardException(String message, Throwable cause) {
		super(message, cause);
	}
}
