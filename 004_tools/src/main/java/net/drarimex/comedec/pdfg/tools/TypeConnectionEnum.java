package net.drarimex.comedec.pdfg.tools;

/**
 * Valeurs de l'entete HTTP Connection.
 */
public enum TypeConnectionEnum
{
	CLOSE
}
