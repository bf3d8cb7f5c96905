/*
 * A checked exception, so callers of Connection's methods must catch or declare it; the second
 * constructor keeps the underlying cause.
 */
package net.drarimex.comedec.pdfg.tools;

/**
 * Erreur sur une connexion HTTP ou HTTPS.
 */
public class PDFGConnectionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PDFGConnectionException(final String message)
	{
		super(message);
	}

	public PDFGConnectionException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
