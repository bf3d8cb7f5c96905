package net.drarimex.comedec.pdfg.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Registre des fabriques de connexions, par nom de protocole ("HTTP", "HTTPS").
 */
public class ConnectionController
{
	private static ConnectionController instance = null;

	private final Map<String, ConnectionProvider> providers = new HashMap<String, ConnectionProvider>();

	private ConnectionController()
	{
		providers.put("HTTP", new ConnectionProviderHttp());
		providers.put("HTTPS", new ConnectionProviderHttps());
	}

	public static synchronized ConnectionController getInstance()
	{
		if (instance == null)
		{
			instance = new ConnectionController();
		}
		return instance;
	}

	/**
	 * @param name nom du protocole
	 * @return une nouvelle connexion, ou null si aucun fournisseur n'est enregistre sous ce nom
	 */
	public Connection newInstance(final String name)
	{
		final ConnectionProvider provider = providers.get(name);
		return provider == null ? null : provider.newConnection();
	}
}
