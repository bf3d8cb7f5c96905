package net.drarimex.comedec.pdfg.tools;

/**
 * Erreur sur un fichier : lecture, ecriture, copie ou url mal formee.
 */
public class PDFGFileException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PDFGFileException(final String message)
	{
		super(message);
	}

	public PDFGFileException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
