package net.drarimex.comedec.comedeclink.apis.commons;

/**
 * Parametre nomme passe aux methodes execute des API : nom, type declare (String, File...) et valeur.
 */
public class Parametre {

	// =========================================================
	// _/_/_/_/_/_/_/_/_/_/ Attributs _/_/_/_/_/_/_/_/_/_/
	// =========================================================

	private final String nom;

	private final String type;

	private final Object valeur;

	public Parametre(String nom, String type, Object valeur) {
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
