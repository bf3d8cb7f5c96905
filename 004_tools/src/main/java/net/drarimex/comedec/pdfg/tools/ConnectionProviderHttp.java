/*
 * Factory that hands out a new, unconnected HTTP connection on each call.
 */
package net.drarimex.comedec.pdfg.tools;

public class ConnectionProviderHttp implements ConnectionProvider
{

	@Override
	public Connection newConnection()
	{
		return new ConnectionHttp();
	}

}
