package net.drarimex.comedec.comedeclink.apis.commons;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;

import net.drarimex.comedec.comedeclink.smartcard.SmartCardException;

import org.apache.cxf.endpoint.Client;

/**
 * Authentification forte par carte a puce : la cle et le certificat client sont lus sur la carte par le fournisseur
 * SunPKCS11 du JDK. La bibliotheque PKCS#11 du lecteur et le code PIN sont donnes par les proprietes systeme
 * comedeclink.pkcs11.bibliotheque et comedeclink.pkcs11.pin.
 */
public class ConnectionIaikSingleton {

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	public static final String PROPRIETE_BIBLIOTHEQUE = "comedeclink.pkcs11.bibliotheque";

	public static final String PROPRIETE_PIN = "comedeclink.pkcs11.pin";

	private static ConnectionIaikSingleton instance = null;

	// fournisseur de la carte, configure et enregistre une fois par bibliotheque
	private Provider provider = null;

	private String bibliothequeDuProvider = null;

	public static synchronized ConnectionIaikSingleton getInstance() {
		if (instance == null) {
			instance = new ConnectionIaikSingleton();
		}
		return instance;
	}

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	public void configureAuthentificationForte(Client client)
			throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, SmartCardException {
		String bibliotheque = System.getProperty(PROPRIETE_BIBLIOTHEQUE);
		char[] pin = System.getProperty(PROPRIETE_PIN, "").toCharArray();
		if (bibliotheque == null || bibliotheque.length() == 0) {
			throw new SmartCardException("Bibliotheque PKCS#11 non renseignee (" + PROPRIETE_BIBLIOTHEQUE + ")");
		}
		KeyStore ks;
		try {
			if (provider == null || !bibliotheque.equals(bibliothequeDuProvider)) {
				Provider nouveau = Security.getProvider("SunPKCS11").configure("--name=ComedecLink\nlibrary=" + bibliotheque + "\n");
				// la signature TLS par la cle de la carte passe par le fournisseur, qui doit etre enregistre ; un second
				// fournisseur du meme nom serait ignore par addProvider
				Security.removeProvider(nouveau.getName());
				Security.addProvider(nouveau);
				provider = nouveau;
				bibliothequeDuProvider = bibliotheque;
			}
			ks = KeyStore.getInstance("PKCS11", provider);
			ks.load(null, pin);
		} catch (ProviderException | KeyStoreException e) {
			throw new SmartCardException("Aucune carte ou aucun lecteur trouve avec la bibliotheque " + bibliotheque, e);
		} catch (IOException | CertificateException e) {
			throw new SmartCardException("Ouverture de la carte refusee", e);
		}
		boolean cle = false;
		for (String alias : Collections.list(ks.aliases())) {
			cle = cle || ks.isKeyEntry(alias);
		}
		if (!cle) {
			throw new SmartCardException("Aucun certificat avec cle privee sur la carte");
		}
		ConnectionMutuelCertificatLocal.configureKeyManagers(client, ks, pin);
	}
}
