package net.drarimex.comedec.pdfg.tools;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;

public class HostnameVerifierImpl implements HostnameVerifier
{
	/**
	 * Cette méthode accepte une URL de type HTTPS seulement si le certificat du serveur porte son nom d'hôte <br>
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
		return new DefaultHostnameVerifier().verify(hostname, session);
	}
}
