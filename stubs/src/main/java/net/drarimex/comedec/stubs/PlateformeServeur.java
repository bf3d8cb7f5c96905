/*
 * Stand-in de la plateforme d'echange : publie les services DemandeV3, ReponseV3 et ReponseV4 en
 * HTTPS sur localhost (CXF sur Jetty). Le ?wsdl est servi sans certificat client; tout appel SOAP
 * sans certificat client reconnu est refuse. Ce n'est pas la plateforme.
 * Proprietes : plateforme.port (8443), plateforme.cles (dossier cree par creer-cles.sh).
 */
package net.drarimex.comedec.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.configuration.security.ClientAuthentication;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.security.transport.TLSSessionInfo;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

public class PlateformeServeur {

	private static final String MOT_DE_PASSE = "changeit";

	/** Refuse tout appel SOAP venu sans certificat client reconnu par le serveur. */
	static class CertificatClientInterceptor extends AbstractPhaseInterceptor<Message> {
		CertificatClientInterceptor() {
			super(Phase.PRE_INVOKE);
		}

		@Override
		public void handleMessage(Message message) {
			TLSSessionInfo tls = message.get(TLSSessionInfo.class);
			if (tls == null || tls.getPeerCertificates() == null || tls.getPeerCertificates().length == 0) {
				throw new Fault(new SecurityException("Certificat client absent : appel refuse"));
			}
		}
	}

	private static KeyStore charger(String fichier) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream fis = new FileInputStream(fichier)) {
			ks.load(fis, MOT_DE_PASSE.toCharArray());
		}
		return ks;
	}

	/**
	 * Demarre les trois services sur https://localhost:port/{DemandeV3,ReponseV3,ReponseV4}.
	 * @param cles dossier des keystores crees par creer-cles.sh
	 */
	public static void demarrer(int port, String cles) throws IOException, GeneralSecurityException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(charger(cles + "/serveur.p12"), MOT_DE_PASSE.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(charger(cles + "/confiance-serveur.p12"));
		TLSServerParameters tls = new TLSServerParameters();
		tls.setKeyManagers(kmf.getKeyManagers());
		tls.setTrustManagers(tmf.getTrustManagers());
		ClientAuthentication auth = new ClientAuthentication();
		auth.setWant(Boolean.TRUE);
		auth.setRequired(Boolean.FALSE);
		tls.setClientAuthentication(auth);

		Bus bus = BusFactory.getDefaultBus();
		bus.getExtension(JettyHTTPServerEngineFactory.class).setTLSServerParametersForPort(port, tls);
		Plateforme plateforme = new Plateforme();
		Object[][] services = { { "DemandeV3", new DemandeV3Impl(plateforme) }, { "ReponseV3", new ReponseV3Impl(plateforme) },
				{ "ReponseV4", new ReponseV4Impl(plateforme) } };
		for (Object[] service : services) {
			EndpointImpl endpoint = new EndpointImpl(bus, service[1]);
			endpoint.getInInterceptors().add(new CertificatClientInterceptor());
			endpoint.publish("https://localhost:" + port + "/" + service[0]);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("plateforme.port", "8443"));
		demarrer(port, System.getProperty("plateforme.cles", "cles"));
		System.out.println("Plateforme de remplacement demarree : https://localhost:" + port + "/DemandeV3?wsdl (ReponseV3, ReponseV4)");
		Thread.currentThread().join();
	}
}
