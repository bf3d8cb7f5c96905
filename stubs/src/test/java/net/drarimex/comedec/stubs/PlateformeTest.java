package net.drarimex.comedec.stubs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jakarta.xml.ws.WebServiceException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.demandeV3.client.ConnexionDemandeV3Singleton;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.EnvoyerDemande;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RecupererCodeErreur;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RecupererReponse;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RefuserReponse;
import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.apis.reponseV3.client.ConnexionReponseV3Singleton;
import net.drarimex.comedec.comedeclink.apis.reponseV4.client.ConnexionReponseV4Singleton;
import net.drarimex.tes.comedec.pfr.demande.DemandeV3ImplService;

/**
 * Parcours des API contre la plateforme de remplacement demarree dans le test, par les singletons de connexion.
 */
class PlateformeTest {

	static String cles = System.getProperty("plateforme.cles");
	static String base;

	@TempDir
	Path dir;

	@BeforeAll
	static void demarrer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		PlateformeServeur.demarrer(port, cles);
		base = "https://localhost:" + port + "/";
		ConnexionDemandeV3Singleton.getInstance().connexionLogiciel(base + "DemandeV3?wsdl", cles + "/client.p12", "changeit", "PKCS12");
		ConnexionReponseV3Singleton.getInstance().connexionLogiciel(base + "ReponseV3?wsdl", cles + "/client.p12", "changeit", "PKCS12");
		ConnexionReponseV4Singleton.getInstance().connexionLogiciel(base + "ReponseV4?wsdl", cles + "/client.p12", "changeit", "PKCS12");
	}

	static Parametre s(String nom, String valeur) {
		return new Parametre(nom, "String", valeur);
	}

	static Parametre f(String nom, String valeur) {
		return new Parametre(nom, "File", valeur);
	}

	static Object valeur(Retour[] retours, String nom) {
		for (Retour r : retours) {
			if (r != null && r.getNom().equals(nom)) {
				return r.getValeur();
			}
		}
		return null;
	}

	Object[] args(Parametre... p) {
		return new Object[] { p, dir.toString(), dir.toString() };
	}

	String envoyer(String typeActe) throws Exception {
		return envoyer("ED", typeActe);
	}

	String envoyer(String typeEnveloppe, String typeActe) throws Exception {
		Files.writeString(dir.resolve("env.xml"), "<enveloppe/>");
		Files.writeString(dir.resolve("dem.xml"), "<demande type='" + typeActe + "'/>");
		Retour[] r = EnvoyerDemande.execute(args(s("idSysteme", "MAIRIE-1"), s("identifiantDemande", "D-" + typeActe), s("typeXmlEnveloppeDemande", typeEnveloppe),
				s("versionXmlEnveloppeDemande", "1.0"), s("typeXmlDemande", typeActe), s("versionXmlDemande", "1.0"), f("enveloppeDemande", "env.xml"),
				f("demande", "dem.xml")));
		assertEquals(0, r[0].getValeur(), (String) r[1].getValeur());
		return (String) r[2].getValeur();
	}

	byte[] lire(String nom) throws Exception {
		return Files.readAllBytes(dir.resolve(nom));
	}

	@Test
	void demandeEtReponseV3() throws Exception {
		String id = envoyer("DMNA");

		Retour[] r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RechercherDossiers.execute(
				args(s("idSysteme", "PFR"), s("idPfecd", id), f("fichierSortie", "liste.txt")));
		assertEquals(1, valeur(r, "nombre"));
		assertTrue(Files.readString(dir.resolve("liste.txt")).startsWith(id + ";MAIRIE-1;D-DMNA;DMNA;"));

		r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RecupererDemande.execute(
				args(s("idSysteme", "PFR"), s("identifiantPfecd", id), f("fichierEnveloppe", "e.xml"), f("fichierDemande", "d.xml")));
		assertEquals(0, r[0].getValeur());
		assertEquals("<enveloppe/>", new String(lire("e.xml"), StandardCharsets.UTF_8));
		assertEquals("<demande type='DMNA'/>", new String(lire("d.xml"), StandardCharsets.UTF_8));
		// fichierDemande non donne (nom repete) : la demande recue prend le nom de son type
		r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RecupererDemande.execute(
				args(s("idSysteme", "PFR"), s("identifiantPfecd", id), f("fichierEnveloppe", "e2.xml"), f("fichierEnveloppe", "e2.xml")));
		assertEquals("<demande type='DMNA'/>", new String(lire("DMNA"), StandardCharsets.UTF_8));

		r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.AcquitterStatut.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id), s("statut", "DEMANDE_LUE")));
		assertEquals(0, r[0].getValeur());
		r = net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RechercherDossiers.execute(
				args(s("idSysteme", "MAIRIE-1"), s("statut", "DEMANDE_LUE"), s("idpfecd", id), f("fichierSortie", "l2.txt")));
		assertEquals(1, r[2].getValeur());

		Files.write(dir.resolve("rep.pdf"), new byte[] { 1, 2, 3, (byte) 255 });
		r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.EnvoyerReponse.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id),
				s("typeReponse", "RP"), s("versionReponse", "1.0"), f("reponse", "rep.pdf")));
		assertEquals(0, r[0].getValeur());

		r = RecupererReponse.execute(args(s("idSysteme", "MAIRIE-1"), s("identifiantPfecd", id), f("reponse", "recue.pdf")));
		assertEquals(0, r[0].getValeur());
		assertEquals("RP", r[2].getValeur());
		assertArrayEquals(new byte[] { 1, 2, 3, (byte) 255 }, lire("recue.pdf"));

		r = RefuserReponse.execute(args(s("idSysteme", "MAIRIE-1"), s("identifiantPfecd", id), s("motifRefus", "E042")));
		assertEquals(0, r[0].getValeur());
		r = RecupererCodeErreur.execute(args(s("idSysteme", "MAIRIE-1"), s("identifiantPfecd", id), s("statut", "REPONSE_REFUSEE")));
		assertEquals("E042", r[2].getValeur());

		r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RefuserDemande.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id), s("motifRefus", "E001")));
		assertEquals(0, r[0].getValeur());
		// les traces debug des API arrivent dans le fichier de log
		assertTrue(Files.readString(Path.of(System.getProperty("comedeclink.log.fichier")), StandardCharsets.ISO_8859_1).contains("RefuserDemande"));
	}

	@Test
	void reponseV4RouteLesFichiersParType() throws Exception {
		String id = envoyer("DMDA");
		Retour[] r = net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RecupererDemande.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id),
				s("protocoleEchange", "EC"), f("fichierEnveloppe", "e4.xml"), f("fichierDemande", "d4.xml")));
		assertEquals(6, r.length);
		assertEquals("<enveloppe/>", new String(lire("e4.xml"), StandardCharsets.UTF_8));
		assertEquals("<demande type='DMDA'/>", new String(lire("d4.xml"), StandardCharsets.UTF_8));

		Files.writeString(dir.resolve("sig.xml"), "<sig/>");
		Files.writeString(dir.resolve("rep.xml"), "<rep/>");
		r = net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.EnvoyerReponse.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id),
				s("protocoleEchange", "EC"), s("typeReponse", "RP"), s("versionReponse", "1.0"), f("reponse", "rep.xml"), s("typeXmlSignature", "SIG"),
				s("versionXmlSignature", "1.0"), f("signature", "sig.xml")));
		assertEquals(0, r[0].getValeur());
		r = net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.AcquitterStatut.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id), s("statut", "CLOS")));
		assertEquals(0, r[0].getValeur());
		r = net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RechercherDossiers.execute(args(s("idSysteme", "PFR"), s("typeActe", "DMDA"), s("statut", "CLOS"),
				f("fichierSortie", "l4.txt")));
		assertEquals(1, r[2].getValeur());

		r = RecupererReponse.execute(args(s("idSysteme", "MAIRIE-1"), s("identifiantPfecd", id), f("reponse", "r.xml"), f("signature", "s.xml")));
		assertEquals("<sig/>", new String(lire("s.xml"), StandardCharsets.UTF_8));
		assertEquals("<rep/>", new String(lire("r.xml"), StandardCharsets.UTF_8));

		r = net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RefuserDemande.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id), s("motifRefus", "E7")));
		assertEquals(0, r[0].getValeur());
	}

	@Test
	void routageDesFichiersParTypeEtTypeInconnu() throws Exception {
		String id = envoyer("EDM", "XYZ");
		Retour[] r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RecupererDemande.execute(
				args(s("idSysteme", "PFR"), s("identifiantPfecd", id), f("fichierEnveloppe", "e.xml"), f("fichierDemande", "d.xml")));
		assertEquals(0, r[0].getValeur());
		assertEquals("<enveloppe/>", new String(lire("e.xml"), StandardCharsets.UTF_8));
		// type inconnu : le fichier prend le nom de son type
		assertEquals("<demande type='XYZ'/>", new String(lire("XYZ"), StandardCharsets.UTF_8));
		assertTrue(Files.notExists(dir.resolve("d.xml")));

		Files.writeString(dir.resolve("er.xml"), "<er/>");
		Files.writeString(dir.resolve("rep.pdf"), "%PDF");
		Files.writeString(dir.resolve("pvs.xml"), "<pvs/>");
		r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.EnvoyerReponse.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id),
				s("typeXmlEnveloppeReponse", "ER"), s("versionXmlEnveloppeReponse", "1.0"), f("enveloppeReponse", "er.xml"), s("typeReponse", "PDF"),
				s("versionReponse", "1.0"), f("reponse", "rep.pdf"), s("typeXmlSignature", "PVS"), s("versionXmlSignature", "1.0"), f("signature", "pvs.xml")));
		assertEquals(0, r[0].getValeur());
		r = RecupererReponse.execute(args(s("idSysteme", "MAIRIE-1"), s("identifiantPfecd", id), f("enveloppeReponse", "er2.xml"), f("reponse", "rep2.pdf"),
				f("preuveSignature", "pvs2.xml")));
		assertEquals("<er/>", new String(lire("er2.xml"), StandardCharsets.UTF_8));
		assertEquals("%PDF", new String(lire("rep2.pdf"), StandardCharsets.UTF_8));
		assertEquals("<pvs/>", new String(lire("pvs2.xml"), StandardCharsets.UTF_8));
		// fichiers optionnels non donnes : chaque fichier recu prend le nom de son type
		r = RecupererReponse.execute(args(s("idSysteme", "MAIRIE-1"), s("identifiantPfecd", id)));
		assertEquals(0, r[0].getValeur());
		assertEquals("<er/>", new String(lire("ER"), StandardCharsets.UTF_8));
		assertEquals("%PDF", new String(lire("PDF"), StandardCharsets.UTF_8));
		assertEquals("<pvs/>", new String(lire("PVS"), StandardCharsets.UTF_8));
	}

	@Test
	void dossierInconnuDonneUnStatutNonNul() throws Exception {
		Retour[] r = net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RefuserDemande.execute(
				args(s("idSysteme", "PFR"), s("identifiantPfecd", "INCONNU"), s("motifRefus", "E7")));
		assertEquals(1, r[0].getValeur());
		assertTrue(((String) r[1].getValeur()).contains("inconnu"));
	}

	@Test
	void connexionCarteAvecLeJetonSofthsm() throws Exception {
		ConnexionReponseV3Singleton.getInstance().connexionCarte(base + "ReponseV3?wsdl");
		// deux services par la meme carte dans le meme programme
		ConnexionReponseV4Singleton.getInstance().connexionCarte(base + "ReponseV4?wsdl");
		String id = envoyer("DMRA");
		Retour[] r = net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.AcquitterStatut.execute(
				args(s("idSysteme", "PFR"), s("identifiantPfecd", id), s("statut", "LU")));
		assertEquals(0, r[0].getValeur());
		r = net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.AcquitterStatut.execute(args(s("idSysteme", "PFR"), s("identifiantPfecd", id), s("statut", "CLOS")));
		assertEquals(0, r[0].getValeur());
	}

	@Test
	void erreursDeConnexion() throws Exception {
		ConnexionReponseV4Singleton connexion = ConnexionReponseV4Singleton.getInstance();
		assertThrows(ConnexionException.class, () -> connexion.connexionLogiciel(base + "ReponseV4?wsdl", cles + "/client.p12", "mauvais", "PKCS12"));
		String bibliotheque = System.getProperty("comedeclink.pkcs11.bibliotheque");
		System.setProperty("comedeclink.pkcs11.bibliotheque", new File(dir.toFile(), "absente.so").getPath());
		try {
			assertThrows(ConnexionException.class, () -> connexion.connexionCarte(base + "ReponseV4?wsdl"));
		} finally {
			System.setProperty("comedeclink.pkcs11.bibliotheque", bibliotheque);
			connexion.connexionLogiciel(base + "ReponseV4?wsdl", cles + "/client.p12", "changeit", "PKCS12");
		}
	}

	@Test
	void appelSansCertificatClientRefuse() throws Exception {
		DemandeV3ImplService service = new DemandeV3ImplService(new URL(base + "DemandeV3?wsdl"), DemandeV3ImplService.SERVICE);
		assertThrows(WebServiceException.class, () -> service.getDemandeV3ImplPort().recupererReponse("MAIRIE-1", "X"));
	}
}
