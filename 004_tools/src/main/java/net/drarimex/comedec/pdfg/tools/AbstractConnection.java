/*
 * Base for connections that wrap one java.net URLConnection and send files as a
 * multipart/form-data body. Subclasses open the URLConnection in connect and release it in
 * disConnect. Between those calls, sendFile sets the request headers and streams each file as one
 * part, with parts separated by a cached boundary. It then reads the HTTP status and disconnects.
 * The content, status and stream accessors all read from that same stored URLConnection.
 */
package net.drarimex.comedec.pdfg.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public abstract class AbstractConnection implements Connection
{
	/**
	 * Set by the subclass connect; only the content accessors and buildHeader check it for null.
	 */
	private URLConnection urlConnection;
	/**
	 * Built once per instance by getBoundary, so the Content-Type header and the separators
	 * written in the body always match.
	 */
	private String boundary;
	private TypeConnectionEnum typeConnection;

	public String getBoundary()
	{
		if (boundary == null)
		{
			final String string = String.valueOf(System.currentTimeMillis());

			final StringBuffer stringBuffer = new StringBuffer();
			// Left-pads the current milliseconds with dashes to 39 characters: a 13-digit time
			// gives 26 dashes followed by the 13 digits.
			for (int i = 0; i < 39 - string.length(); i++)
			{
				stringBuffer.append("-");
			}
			stringBuffer.append(string);
			boundary = stringBuffer.toString();
		}
		return boundary;
	}

	public URLConnection getUrlConnection()
	{
		return urlConnection;
	}

	public void setUrlConnection(final URLConnection urlConnection)
	{
		this.urlConnection = urlConnection;
	}

	public TypeConnectionEnum getTypeConnection()
	{
		return typeConnection;
	}

	public void setTypeConnection(final TypeConnectionEnum typeConnection)
	{
		this.typeConnection = typeConnection;
	}

	@Override
	public String getContentEncoding()
	{
		if (urlConnection == null)
		{
			return null;
		}
		return urlConnection.getContentEncoding();
	}

	@Override
	public String getContentType()
	{
		if (urlConnection == null)
		{
			return null;
		}
		return urlConnection.getContentType();
	}

	@Override
	public Long getContentLength() throws PDFGConnectionException
	{
		if (urlConnection == null)
		{
			return null;
		}
		// The platform returns -1 when the length is unknown, and that case is returned as null.
		final int contentLength = urlConnection.getContentLength();

		Long length = null;
		if (contentLength != -1)
		{
			try
			{
				length = Long.valueOf(contentLength);
			}
			catch (final NumberFormatException e)
			{
				throw new PDFGConnectionException("La taille du contenu de la requete n'est pas un long " + contentLength, e);
			}
		}
		return length;
	}

	@Override
	public Map<String, List<String>> getHeader()
	{
		return urlConnection.getHeaderFields();
	}

	@Override
	public Integer getResponseCode() throws PDFGConnectionException
	{
		Integer responseCode = null;
		try
		{
			// The cast also covers HTTPS, since HttpsURLConnection extends HttpURLConnection; this
			// call sends the request if it has not gone out yet.
			responseCode = Integer.valueOf(((HttpURLConnection) urlConnection).getResponseCode());

			// -1 comes back when the reply is not valid HTTP, and is reported as null.
			if (responseCode.intValue() == -1)
			{
				responseCode = null;
			}

		}
		catch (final IOException e)
		{
			throw new PDFGConnectionException("Probleme lors de la lecture du code de la reponse HTTP. [urlConnection:" + urlConnection + "]", e);
		}

		return responseCode;

	}

	@Override
	public InputStreamReader getInputStreamReader() throws PDFGConnectionException
	{
		InputStreamReader inputStreamReader = null;
		try
		{
			inputStreamReader = new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream()));
		}
		catch (final IOException e)
		{
			throw new PDFGConnectionException("Probleme de lecture de la reponse", e);
		}

		return inputStreamReader;
	}

	@Override
	public DataInputStream getDataInputStream() throws PDFGConnectionException
	{
		DataInputStream dataInputStream = null;
		try
		{
			dataInputStream = new DataInputStream(new BufferedInputStream(urlConnection.getInputStream()));
		}
		catch (final IOException e)
		{
			throw new PDFGConnectionException("Probleme de lecture du data de la reponse http", e);
		}

		return dataInputStream;
	}

	@Override
	public DataOutputStream getDataOutputStream() throws PDFGConnectionException
	{
		DataOutputStream dataOutputStream = null;
		try
		{
			// Opening the output stream connects, so the headers must already be set and doOutput
			// must be true; buildHeader has to run first.
			dataOutputStream = new DataOutputStream(new BufferedOutputStream(urlConnection.getOutputStream()));
		}
		catch (final IOException e)
		{
			throw new PDFGConnectionException("Probleme de lecture du data de la requete http", e);
		}

		return dataOutputStream;
	}

	private void buildHeader()
	{
		// ne fait rien si la connexion n'existe pas
		if (urlConnection == null)
		{
			return;
		}

		// indique que la connexion va recevoir des donnees
		urlConnection.setDoInput(true);

		// indique que la connexion va envoyer des donnees
		urlConnection.setDoOutput(true);

		// pas de caches
		urlConnection.setUseCaches(false);

		// define le contenu
		urlConnection.setRequestProperty("Host", urlConnection.getURL().getHost());

		// Uses the same cached boundary that writeMultipartInRequest writes between parts.
		urlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + getBoundary());

		// Sends the enum constant's name as the Connection header value.
		urlConnection.setRequestProperty("Connection", TypeConnectionEnum.CLOSE.name());
	}

	@Override
	public void sendFile(final List<URL> listUrl) throws PDFGConnectionException, PDFGFileException
	{
		// si la liste des url n'existe pas lever une exception
		if (listUrl == null)
		{
			throw new PDFGFileException("La liste des fichiers \u00e0 ajouter au multipart est null");
		}

		// construit l'entete
		buildHeader();

		try
		{
			// buildHeader must run before this line, because request properties cannot be changed
			// once the stream has opened the connection.
			final DataOutputStream dataOutputStream = getDataOutputStream();
			writeMultipartInRequest(listUrl, dataOutputStream);

			// recupere la reponse de la connexion
			final Integer responseCode = getResponseCode();

			// si la reponse n'est pas HTTP 200 lever une exception
			if (responseCode == null || responseCode.intValue() != HttpURLConnection.HTTP_OK)
			{
				// A missing status (null) counts as a failure, as does any code other than 200.
				throw new PDFGConnectionException("Erreur d'envoi des fichiers vers le serveur [responseCode:" + responseCode + ", listUrl:" + listUrl + "]");
			}
		}
		finally
		{
			// Runs on success and on failure, so the connection is released even when writing or
			// the status check throws.
			disConnect();
		}
	}

	private void writeMultipartInRequest(final List<URL> listUrl, final DataOutputStream dataOutputStream) throws PDFGConnectionException, PDFGFileException
	{
		try
		{
			// une partie multipart/form-data par fichier, puis la borne de fin
			for (final URL url : listUrl)
			{
				// writeBytes sends only the low byte of each char. Each part is the boundary line,
				// the part headers, a blank line, the raw file bytes, then CRLF.
				dataOutputStream.writeBytes("--" + getBoundary() + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + PDFGFile.getFileName(url)
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				try (InputStream inputStream = url.openStream())
				{
					inputStream.transferTo(dataOutputStream);
				}
				dataOutputStream.writeBytes("\r\n");
			}
			// The closing boundary ends with two extra dashes; an empty list sends only this line.
			dataOutputStream.writeBytes("--" + getBoundary() + "--\r\n");

			// vidage du flux
			dataOutputStream.flush();
			// Closing the stream ends the request body before sendFile reads the status.
			dataOutputStream.close();

		}
		catch (final IOException e)
		{
			throw new PDFGConnectionException("Erreur d'ecriture du multipart dans le flux de la requete", e);
		}
	}

}
