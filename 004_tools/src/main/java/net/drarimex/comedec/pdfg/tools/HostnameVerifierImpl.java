package net.drarimex.comedec.pdfg.tools;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HostnameVerifierImpl implements HostnameVerifier
{
	/**
	 * Cette méthode accepte toutes les URL de type HTTPS, quel que soit le nom d'hôte <br>
	 * 
	 * @param hostname nom du serveur
	 * 
	 * @param session session SSL
	 * 
	 * @return retourne une valeur boolean
	 */
	@Override
	public boolean verify(final String hostname, final SSLSession session)
	{
		return true;
	}
}
