package net.drarimex.comedec.comedeclink.apis.reponseV4.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import net.drarimex.comedec.comedeclink.apis.commons.ConnectionIaikSingleton;
import net.drarimex.comedec.comedeclink.apis.commons.ConnectionMutuelCertificatLocal;
import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.smartcard.SmartCardException;
import net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4;
import net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4ImplService;

import org.apache.cxf.frontend.ClientProxy;

/**
 * Classe permettant de gerer la connexion web service à la platforme V4
 * 
 */
public class ConnexionReponseV4Singleton {

    /**
     * Created on first use and shared by every caller, so one port serves both AcquitterStatut and
     * EnvoyerReponse.
     */
    private static ConnexionReponseV4Singleton instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. Only creation is
     * guarded, and port is reassigned by each connexion call without locking.
     */
    public static synchronized ConnexionReponseV4Singleton getInstance() {
        if (instance == null) {
            instance = new ConnexionReponseV4Singleton();
        }
        return instance;
    }

    /**
     * Stays null until connexionCarte or connexionLogiciel has run, so calls made before that get
     * a null port.
     */
    private ReponseV4 port = null;

    /**
     * Permet d'initialiser la connection web service à la plateforme V4 CEF
     * en mode authentification forte avec un certificat stocké sur carte
     * 
     * @param _wsdl_url : URL WSDL du web service
     * @throws ConnexionException : Erreur levée en cas de problème de connexion
     */
    public void connexionCarte(String _wsdl_url)
        throws ConnexionException {
        ReponseV4ImplService ss = null;
        try {
            // The service is built from the WSDL at this URL. A malformed URL is rethrown as
            // ConnexionException with the cause kept.
            ss = new ReponseV4ImplService(new URL(_wsdl_url), ReponseV4ImplService.SERVICE);
        }
        catch (MalformedURLException e) {
            throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v4", e);
        }

        // The new port replaces any previous one before authentication is configured, so it stays
        // set even if the configuration below fails.
        port = ss.getReponseV4ImplPort();

        // The four checked failures from card configuration are all wrapped in the same
        // ConnexionException, each keeping its cause.
        try {
            // Configuration de l'authentification forte sur le client
            ConnectionIaikSingleton.getInstance().configureAuthentificationForte(ClientProxy.getClient(port));

        }
        catch (UnrecoverableKeyException e) {
            throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v4", e);
        }
        catch (NoSuchAlgorithmException e) {
            throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v4", e);
        }
        catch (KeyStoreException e) {
            throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v4", e);
        }
        catch (SmartCardException e) {
            throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v4", e);
        }
    }

    /**
     * Permet d'initialiser la connection web service à la plateforme V4 CEF
     * en mode authentification forte, certificat stocké dans un keystore
     * 
     * @param wsdl_url : URL WSDL du web service
     * @param keyStore : keystore à utiliser
     * @param keyStorePassword : Mot de passe du keystore à utiliser
     * @param keyStoreType : Type du keystore à utiliser
     * @throws ConnexionException : Erreur levée en cas de problème de connexion
     */
    public void connexionLogiciel(String wsdl_url, String keyStore, String keyStorePassword,
        String keyStoreType)
        throws ConnexionException {
        ReponseV4ImplService ss = null;
        try {
            ss = new ReponseV4ImplService(new URL(wsdl_url), ReponseV4ImplService.SERVICE);
        }
        catch (MalformedURLException e) {
            throw new ConnexionException("Erreur lors de la conection \u00c3\u00a0 la plateforme v4", e);
        }

        port = ss.getReponseV4ImplPort();

        // The keystore path, password and type are passed on unchanged. No checked exception is
        // caught here, unlike the card variant.
        ConnectionMutuelCertificatLocal.getInstance().configureConnexion(ClientProxy.getClient(port),
            keyStore, keyStorePassword, keyStoreType);
    }

    /**
     * Returns null until one of the connexion methods has run.
     */
    public ReponseV4 getPort() {
        return port;
    }

}
