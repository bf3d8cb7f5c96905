package net.drarimex.comedec.comedeclink.apis.exceptions;

/**
 * Erreur levee lors de la connexion a la plateforme (WSDL, keystore, carte).
 */
public class ConnexionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnexionException(String message, Throwable cause) {
		super(message, cause);
	}
}
