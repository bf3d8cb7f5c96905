/*
 * Factory that hands out a new, unconnected HTTPS connection on each call.
 */
package net.drarimex.comedec.pdfg.tools;

public class ConnectionProviderHttps implements ConnectionProvider
{

	@Override
	public Connection newConnection()
	{
		return new ConnectionHttps();
	}

}
