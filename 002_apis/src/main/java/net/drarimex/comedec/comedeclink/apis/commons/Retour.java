package net.drarimex.comedec.comedeclink.apis.commons;

/**
 * Valeur nommee rendue par les methodes execute des API : nom, type declare (Integer, String...) et valeur.
 */
public class Retour {

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	private final String nom;

	private final String type;

	private final Object valeur;

	public Retour(String nom, String type, Object valeur) {
		this.nom = nom;
		this.type = type;
		this.valeur = valeur;
	}

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Methodes _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	public String getNom() {
		return nom;
	}

	public String getType() {
		return type;
	}

	public Object getValeur() {
		return valeur;
	}
}
