/*
 * HTTP connection. connect rebuilds the URL through URI to escape illegal characters, defineProxy
 * sets JVM-wide proxy properties, and disConnect releases the HttpURLConnection.
 */
package net.drarimex.comedec.pdfg.tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

public class ConnectionHttp extends AbstractConnection
{

	@Override
	public void connect(final URL url) throws PDFGConnectionException
	{
		try
		{
			// The multi-argument URI constructor quotes illegal characters, so a path "/a b.pdf"
			// becomes "/a%20b.pdf"; the fragment is dropped.
			final URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);

			setUrlConnection(uri.toURL().openConnection());
		}
		catch (final MalformedURLException e)
		{
			throw new PDFGConnectionException(e.getMessage(), e);
		}
		catch (final IOException e)
		{
			throw new PDFGConnectionException(e.getMessage(), e);
		}
		catch (final URISyntaxException e)
		{
			throw new PDFGConnectionException("HTTP probleme sur le format de l'uri \u00e0 partir de l'url [url:" + url + "]", e);
		}

	}

	@Override
	public void defineProxy(final String proxyHost, final String proxyPort)
	{
		// The proxy is set only when both values are given, and the system properties then apply
		// to every later HTTP connection in the JVM.
		if (proxyHost != null && proxyPort != null)
		{
			final Properties systemSettings = System.getProperties();
			systemSettings.put("http.proxyHost", proxyHost);
			systemSettings.put("http.proxyPort", proxyPort);
			System.setProperties(systemSettings);
		}
	}

	/**
	 * Requires connect to have run first.
	 */
	@Override
	public void disConnect()
	{
		((HttpURLConnection) getUrlConnection()).disconnect();
	}

}
