/*
 * Runs every API execute method of the demand V3, response V3 and response V4 packages against
 * parameter lists that must be refused, and checks that some of them refuse an output file that
 * already exists. args builds each call's Object array: the Parametre array, then the temporary
 * directory path twice. The API map ties each execute to the parameter count it takes, so n can
 * build lists of the right length where only the content is wrong.
 */
package net.drarimex.comedec.comedeclink.apis;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.EnvoyerDemande;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RecupererCodeErreur;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RecupererReponse;
import net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RefuserReponse;

/**
 * Controles des parametres que fait chaque execute des API V3 et V4, avant tout appel a la plateforme (aucune connexion ouverte ici).
 */
class ControleDesParametresTest {

	/**
	 * Lets the static execute methods of fifteen classes be stored as method references of one
	 * type, since they share this signature.
	 */
	interface Api {
		Retour[] execute(Object[] parametres) throws ApisInterfacesException;
	}

	/**
	 * JUnit creates a new empty directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	/** chaque API avec un nombre de parametres qu'elle accepte */
	static final Map<Api, Integer> API = new LinkedHashMap<>();
	static {
		// A LinkedHashMap keeps this order, so the APIs are checked in the order they are put
		// here.
		API.put(EnvoyerDemande::execute, 4);
		API.put(net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.RechercherDossiers::execute, 2);
		API.put(RecupererCodeErreur::execute, 3);
		API.put(RecupererReponse::execute, 2);
		API.put(RefuserReponse::execute, 3);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.AcquitterStatut::execute, 3);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.EnvoyerReponse::execute, 5);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RechercherDossiers::execute, 2);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RecupererDemande::execute, 4);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RefuserDemande::execute, 3);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.AcquitterStatut::execute, 3);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.EnvoyerReponse::execute, 5);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RechercherDossiers::execute, 2);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RecupererDemande::execute, 4);
		API.put(net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RefuserDemande::execute, 3);
	}

	Object[] args(Parametre... p) {
		return new Object[] { p, dir.toString(), dir.toString() };
	}

	/**
	 * Repeats the same Parametre object nombre times, so n(4, p) for EnvoyerDemande gives {p, p,
	 * p, p}.
	 */
	Parametre[] n(int nombre, Parametre p) {
		Parametre[] t = new Parametre[nombre];
		Arrays.fill(t, p);
		return t;
	}

	@Test
	void parametresRefusesParChaqueApi() {
		API.forEach((api, nombre) -> {
			// mauvais nombre, nom inconnu, mauvais type, idSysteme vide
			assertThrows(ApisInterfacesException.class, () -> api.execute(args()));
			// EnvoyerDemande gets four copies and EnvoyerReponse gets five, so the count is right
			// and the count check is not what makes these calls fail.
			assertThrows(ApisInterfacesException.class, () -> api.execute(args(n(nombre, new Parametre("inconnu", "String", "x")))));
			assertThrows(ApisInterfacesException.class, () -> api.execute(args(n(nombre, new Parametre("idSysteme", "Integer", "1")))));
			assertThrows(ApisInterfacesException.class, () -> api.execute(args(n(nombre, new Parametre("idSysteme", "String", "")))));
		});
	}

	@Test
	void fichierDeSortieExistantRefuse() throws Exception {
		// existe.xml now exists in the temporary directory, whose path is also passed in each call
		// below.
		Files.writeString(dir.resolve("existe.xml"), "<deja/>");
		Parametre id = new Parametre("idSysteme", "String", "PFR");
		Parametre pfecd = new Parametre("identifiantPfecd", "String", "P1");
		// The existing file is the fichierDemande here and the fichierEnveloppe in the V3 call
		// below, so the two versions together cover both file parameters.
		assertThrows(ApisInterfacesException.class, () -> net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces.RecupererDemande
				.execute(args(id, pfecd, new Parametre("fichierEnveloppe", "File", "e.xml"), new Parametre("fichierDemande", "File", "existe.xml"))));
		assertThrows(ApisInterfacesException.class, () -> net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RecupererDemande
				.execute(args(id, pfecd, new Parametre("fichierEnveloppe", "File", "existe.xml"), new Parametre("fichierDemande", "File", "d.xml"))));
		assertThrows(ApisInterfacesException.class, () -> RecupererReponse.execute(args(id, pfecd, new Parametre("reponse", "File", "existe.xml"))));
		assertThrows(ApisInterfacesException.class, () -> net.drarimex.comedec.comedeclink.apis.reponseV3.interfaces.RechercherDossiers
				.execute(args(id, new Parametre("fichierSortie", "File", "existe.xml"))));
	}
}
