package net.drarimex.comedec.pdfg.tools;

/**
 * Fabrique de connexions d'un protocole donne.
 */
public interface ConnectionProvider
{
	Connection newConnection();
}
