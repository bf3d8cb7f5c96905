package net.drarimex.comedec.pdfg.tools;

/**
 * Types (extensions) des fichiers produits.
 */
public enum TypeFileEnum
{
	XML
}
