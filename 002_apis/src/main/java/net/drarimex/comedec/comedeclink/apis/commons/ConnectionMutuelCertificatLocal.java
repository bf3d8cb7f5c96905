package net.drarimex.comedec.comedeclink.apis.commons;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;

import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.transport.http.HTTPConduit;

/**
 * Authentification mutuelle par certificat logiciel : la cle et le certificat client sont lus dans un keystore
 * (PKCS12 ou JKS) et presentes a chaque appel SOAP. La confiance dans le serveur vient du trustStore standard de la
 * JVM (javax.net.ssl.trustStore).
 */
public class ConnectionMutuelCertificatLocal {

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	private static ConnectionMutuelCertificatLocal instance = null;

	public static synchronized ConnectionMutuelCertificatLocal getInstance() {
		if (instance == null) {
			instance = new ConnectionMutuelCertificatLocal();
		}
		return instance;
	}

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	public void configureConnexion(Client client, String keyStore, String keyStorePassword, String keyStoreType) throws ConnexionException {
		try (FileInputStream fis = new FileInputStream(keyStore)) {
			KeyStore ks = KeyStore.getInstance(keyStoreType);
			ks.load(fis, keyStorePassword.toCharArray());
			configureKeyManagers(client, ks, keyStorePassword.toCharArray());
		} catch (IOException | GeneralSecurityException e) {
			throw new ConnexionException("Erreur lors du chargement du keystore " + keyStore, e);
		}
	}

	/**
	 * Place les KeyManagers du keystore sur les parametres TLS du conduit HTTP du client.
	 */
	static void configureKeyManagers(Client client, KeyStore ks, char[] password)
			throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		HTTPConduit conduit = (HTTPConduit) client.getConduit();
		TLSClientParameters tls = conduit.getTlsClientParameters() != null ? conduit.getTlsClientParameters() : new TLSClientParameters();
		tls.setKeyManagers(kmf.getKeyManagers());
		conduit.setTlsClientParameters(tls);
	}
}
