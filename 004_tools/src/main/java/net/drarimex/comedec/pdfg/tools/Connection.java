/*
 * Declares what a remote connection offers: opening a URL through an optional proxy, reading the
 * response code, headers, content type, encoding and length, reading or writing through streams,
 * sending a list of files and disconnecting.
 */
package net.drarimex.comedec.pdfg.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Connexion vers un serveur distant (HTTP ou HTTPS) pour le depot et le telechargement de fichiers.
 */
public interface Connection
{
	void connect(URL url) throws PDFGConnectionException;

	void defineProxy(String proxyHost, String proxyPort);

	void disConnect();

	String getContentEncoding();

	String getContentType();

	Long getContentLength() throws PDFGConnectionException;

	Map<String, List<String>> getHeader();

	Integer getResponseCode() throws PDFGConnectionException;

	InputStreamReader getInputStreamReader() throws PDFGConnectionException;

	DataInputStream getDataInputStream() throws PDFGConnectionException;

	DataOutputStream getDataOutputStream() throws PDFGConnectionException;

	void sendFile(List<URL> listUrl) throws PDFGConnectionException, PDFGFileException;
}
