/*
 * Sorts a retrieved file's type code into a request-side or a response-side category by exact
 * lookups against fixed code lists. Both methods read only immutable constants, so they can be
 * called in any order, and any code not listed, including null, gives the unknown value.
 */
package net.drarimex.comedec.comedeclink.apis.V4.types;

import java.util.Arrays;
import java.util.List;

public class IdentifierTypeFichierRecupereV4 {
	
	/**
	 * Matching is exact and case-sensitive, so "dmda" is not found here.
	 */
	private static final List<String> LISTE_TYPES_PFR_DEMANDE = Arrays.asList("D", "DMDA", "DMDI", "DMFI", "DMLM",
            "DMNA", "DMNP", "DMPA", "DMRA", "DMGE", "DMGN", "DMRG");
	
	private static final List<String> LISTE_TYPES_PFR_ENVELOPPE_DEMANDE = Arrays.asList("ED", "EDM");
	
	private static final List<String> LISTE_TYPES_PFR_REPONSE = Arrays.asList("PDF", "RCP", "RP", "RN");
	
	private static final String TYPE_PFR_ENVELOPPE_REPONSE = "ER";
	
	private static final String TYPE_PFR_SIGN = "SIG";

	private static final String TYPE_PFR_PREUVE_VERIF_SIGN = "PVS";
	
	private IdentifierTypeFichierRecupereV4() {
		
	}
	
	/**
	 * Identification du type de fichier <br>
	 * 
	 * @param typeFichier <br>
	 * 
	 * @return TypeFichierDemandeV4CL
	 */
	public static TypeFichierDemandeV4CL getTypeFichierCLDemande(String typeFichier) {
		
		// The request and envelope lists share no code, so branch order does not change the
		// result; "ED" reaches the second branch.
		if(LISTE_TYPES_PFR_DEMANDE.contains(typeFichier)) {
			return TypeFichierDemandeV4CL.FICHIER_DEMANDE;
		} else if (LISTE_TYPES_PFR_ENVELOPPE_DEMANDE.contains(typeFichier)) {
			return TypeFichierDemandeV4CL.FICHIER_ENVELOPPE_DEMANDE;
		} else {
			return TypeFichierDemandeV4CL.FICHIER_INCONNU;
		}
		
	}
	
	/**
	 * Identification du type de fichier <br>
	 * 
	 * @param typeFichier <br>
	 * 
	 * @return TypeFichierReponseV4CL
	 */
	public static TypeFichierReponseV4CL getTypeFichierCLReponse(String typeFichier) {
		
		// Each check calls equals on the constant, so a null code passes every branch and ends at
		// FICHIER_INCONNU.
		if(LISTE_TYPES_PFR_REPONSE.contains(typeFichier)) {
			return TypeFichierReponseV4CL.FICHIER_REPONSE;
		} else if (TYPE_PFR_ENVELOPPE_REPONSE.equals(typeFichier)) {
			return TypeFichierReponseV4CL.FICHIER_ENVELOPPE_REPONSE;
		} else if (TYPE_PFR_SIGN.equals(typeFichier)) {
			return TypeFichierReponseV4CL.FICHIER_SIGNATURE;
		} else if (TYPE_PFR_PREUVE_VERIF_SIGN.equals(typeFichier)) {
			return TypeFichierReponseV4CL.FICHIER_PREUVE_SIGNATURE;
		} else {
			return TypeFichierReponseV4CL.FICHIER_INCONNU;
		}
		
	}

}
