/*
 * HTTPS counterpart of the HTTP connection. It uses the same URI rebuilding in connect, sets the
 * proxy through the https.* system properties, and disconnects the HttpsURLConnection.
 */
package net.drarimex.comedec.pdfg.tools;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionHttps extends AbstractConnection
{

	@Override
	public void defineProxy(final String proxyHost, final String proxyPort)
	{
		// Both values are required, and the settings stay in force for every later HTTPS
		// connection in the JVM.
		if (proxyHost != null && proxyPort != null)
		{
			final Properties systemSettings = System.getProperties();
			systemSettings.put("https.proxyHost", proxyHost);
			systemSettings.put("https.proxyPort", proxyPort);
			System.setProperties(systemSettings);
		}
	}

	@Override
	public void connect(final URL url) throws PDFGConnectionException
	{
		try
		{

			// Quotes illegal characters and drops any fragment; a MalformedURLException from toURL
			// falls into the IOException branch.
			final URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);

			setUrlConnection(uri.toURL().openConnection());
		}
		catch (final IOException e)
		{
			throw new PDFGConnectionException("Probleme d'entrer et sortie, lors de l'etablissement de la connection HTTPS", e);
		}
		catch (final URISyntaxException e)
		{
			throw new PDFGConnectionException("HTTPS probleme sur le format de l'uri \u00e0 partir de l'url [url:" + url + "]", e);
		}

	}

	/**
	 * Requires connect to have run first.
	 */
	@Override
	public void disConnect()
	{
		((HttpsURLConnection) getUrlConnection()).disconnect();

	}
}
