/*
 * Stand-in de la plateforme : service DemandeV3 du serveur local, sur le registre en memoire
 * Plateforme. Ce n'est pas la plateforme.
 */
package net.drarimex.comedec.stubs;

import java.util.List;
import java.util.stream.Collectors;

import jakarta.jws.WebService;

import net.drarimex.tes.comedec.pfr.demande.Critere;
import net.drarimex.tes.comedec.pfr.demande.DemandeV3;
import net.drarimex.tes.comedec.pfr.demande.EnvoyerDemandeReturn;
import net.drarimex.tes.comedec.pfr.demande.Fichier;
import net.drarimex.tes.comedec.pfr.demande.RechercherDossiersReturn;
import net.drarimex.tes.comedec.pfr.demande.RecupererCodeErreurReturn;
import net.drarimex.tes.comedec.pfr.demande.RecupererReponseReturn;
import net.drarimex.tes.comedec.pfr.demande.RefuserReponseReturn;

@WebService(endpointInterface = "net.drarimex.tes.comedec.pfr.demande.DemandeV3", serviceName = "DemandeV3ImplService", portName = "DemandeV3ImplPort",
		targetNamespace = "http://demande.pfr.comedec.tes.drarimex.net/", wsdlLocation = "classpath:wsdl/DemandeV3.wsdl")
public class DemandeV3Impl implements DemandeV3 {

	private final Plateforme plateforme;

	public DemandeV3Impl(Plateforme plateforme) {
		this.plateforme = plateforme;
	}

	static List<Plateforme.Piece> pieces(List<Fichier> fichiers) {
		return fichiers.stream().map(f -> new Plateforme.Piece(f.getFileType(), f.getTypeVersion(), f.getData())).collect(Collectors.toList());
	}

	static Fichier fichier(Plateforme.Piece p) {
		Fichier f = new Fichier();
		f.setFileType(p.type());
		f.setTypeVersion(p.version());
		f.setData(p.data());
		return f;
	}

	@Override
	public EnvoyerDemandeReturn envoyerDemande(String idSysteme, String identifiantDemande, List<Fichier> fichiers) {
		Plateforme.Resultat r = plateforme.envoyerDemande(idSysteme, identifiantDemande, pieces(fichiers));
		EnvoyerDemandeReturn retour = new EnvoyerDemandeReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		retour.setIdentifiantPfecd(r.dossier() == null ? null : r.dossier().identifiantPfecd);
		return retour;
	}

	@Override
	public RechercherDossiersReturn rechercherDossiers(String idSysteme, List<Critere> criteres) {
		Plateforme.Recherche r = plateforme.rechercher(criteres.stream().map(c -> new String[] { c.getCle(), c.getValeur() }).collect(Collectors.toList()));
		RechercherDossiersReturn retour = new RechercherDossiersReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		retour.setNombre(r.nombre());
		retour.setListeDossier(r.liste() == null ? null : fichier(new Plateforme.Piece("LISTE", "1", r.liste())));
		return retour;
	}

	@Override
	public RecupererCodeErreurReturn recupererCodeErreur(String idSysteme, String identifiantPfecd, String statut) {
		Plateforme.Resultat r = plateforme.recupererCodeErreur(identifiantPfecd, statut);
		RecupererCodeErreurReturn retour = new RecupererCodeErreurReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		retour.setCodeErreur(r.dossier() == null ? null : r.dossier().codesErreur.get(statut));
		return retour;
	}

	@Override
	public RecupererReponseReturn recupererReponse(String idSysteme, String identifiantPfecd) {
		Plateforme.Resultat r = plateforme.recupererReponse(identifiantPfecd);
		RecupererReponseReturn retour = new RecupererReponseReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		if (r.dossier() != null) {
			r.dossier().reponse.forEach(p -> retour.getFichiers().add(fichier(p)));
		}
		return retour;
	}

	@Override
	public RefuserReponseReturn refuserReponse(String idSysteme, String identifiantPfecd, String motifRefus) {
		Plateforme.Resultat r = plateforme.changerEtat(identifiantPfecd, "REPONSE_REFUSEE", motifRefus);
		RefuserReponseReturn retour = new RefuserReponseReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		return retour;
	}
}
