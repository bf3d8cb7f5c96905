/*
 * Stand-in de la plateforme d'echange : registre en memoire des dossiers (demande, reponse, etat,
 * codes d'erreur), partage par les trois services du serveur local. Ce n'est pas la plateforme.
 */
package net.drarimex.comedec.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.drarimex.comedec.comedeclink.apis.V4.types.IdentifierTypeFichierRecupereV4;
import net.drarimex.comedec.comedeclink.apis.V4.types.TypeFichierDemandeV4CL;

public class Plateforme {

	/** Fichier echange, independant du paquetage genere de chaque service. */
	public record Piece(String type, String version, byte[] data) {
	}

	/** Resultat d'une operation : statut 0 si elle a reussi, sinon un code et son libelle. */
	public record Resultat(int statut, String libelle, Dossier dossier) {
	}

	public static class Dossier {
		final String identifiantPfecd;
		final String idSysteme;
		final String identifiantDemande;
		final List<Piece> demande;
		final List<Piece> reponse = new ArrayList<>();
		final Map<String, String> codesErreur = new HashMap<>();
		String etat = "DEMANDE_ENVOYEE";

		Dossier(String identifiantPfecd, String idSysteme, String identifiantDemande, List<Piece> demande) {
			this.identifiantPfecd = identifiantPfecd;
			this.idSysteme = idSysteme;
			this.identifiantDemande = identifiantDemande;
			this.demande = demande;
		}

		/** Type d'acte : type du fichier de demande (hors enveloppe). */
		String typeActe() {
			for (Piece p : demande) {
				if (IdentifierTypeFichierRecupereV4.getTypeFichierCLDemande(p.type()) == TypeFichierDemandeV4CL.FICHIER_DEMANDE) {
					return p.type();
				}
			}
			return "";
		}

		String champ(String cle) {
			switch (cle.toLowerCase()) {
			case "idpfecd":
				return identifiantPfecd;
			case "typeacte":
				return typeActe();
			case "statut":
				return etat;
			default:
				return null;
			}
		}

		public List<Piece> getDemande() {
			return demande;
		}

		public List<Piece> getReponse() {
			return reponse;
		}

		public String getEtat() {
			return etat;
		}
	}

	private final Map<String, Dossier> dossiers = new LinkedHashMap<>();

	private int compteur = 0;

	public synchronized Resultat envoyerDemande(String idSysteme, String identifiantDemande, List<Piece> pieces) {
		if (pieces.isEmpty()) {
			return new Resultat(3, "Demande sans fichier", null);
		}
		String id = String.format("PFECD%08d", ++compteur);
		Dossier dossier = new Dossier(id, idSysteme, identifiantDemande, new ArrayList<>(pieces));
		dossiers.put(id, dossier);
		return new Resultat(0, "Demande enregistree", dossier);
	}

	public synchronized Resultat consulter(String identifiantPfecd) {
		Dossier dossier = identifiantPfecd == null ? null : dossiers.get(identifiantPfecd);
		return dossier == null ? new Resultat(1, "Dossier inconnu : " + identifiantPfecd, null) : new Resultat(0, "OK", dossier);
	}

	/** Change l'etat du dossier; un motif est garde comme code d'erreur de ce nouvel etat. */
	public synchronized Resultat changerEtat(String identifiantPfecd, String etat, String motif) {
		Resultat r = consulter(identifiantPfecd);
		if (r.dossier() != null) {
			r.dossier().etat = etat;
			if (motif != null) {
				r.dossier().codesErreur.put(etat, motif);
			}
		}
		return r;
	}

	public synchronized Resultat envoyerReponse(String identifiantPfecd, List<Piece> pieces) {
		Resultat r = consulter(identifiantPfecd);
		if (r.dossier() != null) {
			if (pieces.isEmpty()) {
				return new Resultat(3, "Reponse sans fichier", r.dossier());
			}
			r.dossier().reponse.addAll(pieces);
			r.dossier().etat = "REPONSE_ENVOYEE";
		}
		return r;
	}

	public synchronized Resultat recupererReponse(String identifiantPfecd) {
		Resultat r = consulter(identifiantPfecd);
		if (r.dossier() != null && r.dossier().reponse.isEmpty()) {
			return new Resultat(2, "Aucune reponse pour le dossier " + identifiantPfecd, null);
		}
		return r;
	}

	public synchronized Resultat recupererCodeErreur(String identifiantPfecd, String statut) {
		Resultat r = consulter(identifiantPfecd);
		if (r.dossier() != null && !r.dossier().codesErreur.containsKey(statut)) {
			return new Resultat(2, "Aucun code d'erreur pour le statut " + statut, null);
		}
		return r;
	}

	/** Resultat d'une recherche : nombre de dossiers et leur liste en fichier texte. */
	public record Recherche(int statut, String libelle, int nombre, byte[] liste) {
	}

	private static final List<String> CLES = List.of("idpfecd", "typeacte", "statut");

	/**
	 * Dossiers dont chaque critere (cle, valeur) correspond; la liste a une ligne par dossier :
	 * identifiantPfecd;idSysteme;identifiantDemande;typeActe;statut.
	 */
	public synchronized Recherche rechercher(List<String[]> criteres) {
		for (String[] critere : criteres) {
			if (critere[0] == null || !CLES.contains(critere[0].toLowerCase())) {
				return new Recherche(4, "Critere inconnu : " + critere[0], 0, null);
			}
		}
		StringBuilder liste = new StringBuilder();
		int nombre = 0;
		for (Dossier d : dossiers.values()) {
			boolean ok = true;
			for (String[] critere : criteres) {
				ok = ok && d.champ(critere[0]).equals(critere[1]);
			}
			if (ok) {
				nombre++;
				liste.append(String.join(";", d.identifiantPfecd, d.idSysteme, d.identifiantDemande, d.typeActe(), d.etat)).append('\n');
			}
		}
		return new Recherche(0, nombre + " dossier(s) trouve(s)", nombre, liste.toString().getBytes(StandardCharsets.UTF_8));
	}
}
