/*
 * Keeps one process-wide connection to the DemandeV3 web service and hands its port to the
 * operation classes. A caller first runs connexionCarte or connexionLogiciel. Each one builds the
 * service from a WSDL URL, takes its port, and configures the CXF client behind that port for
 * mutual authentication, through either the smart-card singleton or a local keystore. getPort then
 * returns that port, or null if neither connexion method has reached the point of obtaining one.
 * Running a connexion method again replaces the shared port.
 */
package net.drarimex.comedec.comedeclink.apis.demandeV3.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import net.drarimex.comedec.comedeclink.apis.commons.ConnectionIaikSingleton;
import net.drarimex.comedec.comedeclink.apis.commons.ConnectionMutuelCertificatLocal;
import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.smartcard.SmartCardException;
import net.drarimex.tes.comedec.pfr.demande.DemandeV3;
import net.drarimex.tes.comedec.pfr.demande.DemandeV3ImplService;

import org.apache.cxf.frontend.ClientProxy;

public class ConnexionDemandeV3Singleton {
	
	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	/** Instance unique de connexion aux API DemandeV3. */
	private static ConnexionDemandeV3Singleton instance = null;
	
	
	/**
	 * Synchronized so that the null check and the creation happen under one lock, which keeps a
	 * single shared instance even when the first calls are concurrent.
	 */
	public static synchronized ConnexionDemandeV3Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionDemandeV3Singleton();
		}
		return instance;
	}
	
	
	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ port _/_/_/_/_/_/_/_/_/_/
	// =========================================================
	
	private DemandeV3 port = null;


	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================
	
	public void connexionCarte(String _wsdl_url) throws ConnexionException {
	    DemandeV3ImplService ss = null;
		try {
			// A malformed WSDL URL is rethrown as ConnexionException, so callers deal with a
			// single exception type.
			ss = new DemandeV3ImplService(new URL(_wsdl_url), DemandeV3ImplService.SERVICE);
		} catch (MalformedURLException e) {
			throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v3", e);
		}
		
		// The port is stored before authentication is configured, so if the next step throws,
		// getPort already returns this new port.
		port = ss.getDemandeV3ImplPort();
		try {
			// ClientProxy.getClient exposes the CXF client behind the port so the smart-card
			// singleton can set up strong authentication on it; each of the four checked key,
			// keystore and card exceptions becomes a ConnexionException with the same message.
			ConnectionIaikSingleton.getInstance().configureAuthentificationForte(ClientProxy.getClient(port));
		} catch (UnrecoverableKeyException e) {
			throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v3", e);
		} catch (NoSuchAlgorithmException e) {
			throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v3", e);
		} catch (KeyStoreException e) {
			throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v3", e);
		} catch (SmartCardException e) {
			throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v3", e);
		}
	}
	
	public void connexionLogiciel(String wsdl_url, String keyStore, String keyStorePassword, String keyStoreType) throws ConnexionException {
	    DemandeV3ImplService ss = null;
		try {
			ss = new DemandeV3ImplService(new URL(wsdl_url), DemandeV3ImplService.SERVICE);
		} catch (MalformedURLException e) {
			throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v3", e);
		}
		
		port = ss.getDemandeV3ImplPort();
		// Unlike connexionCarte, nothing is caught here; the keystore path, password and type are
		// passed unchanged to the local certificate singleton to configure the client.
		ConnectionMutuelCertificatLocal.getInstance().configureConnexion(ClientProxy.getClient(port), keyStore, keyStorePassword, keyStoreType);
	}


	/**
	 * @return Renvoie l'attribut port.
	 */
	public DemandeV3 getPort() {
		// Null until a connexion method has obtained a port.
		return this.port;
	}
}
