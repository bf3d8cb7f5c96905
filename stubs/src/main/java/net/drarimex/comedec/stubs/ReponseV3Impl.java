/*
 * Stand-in de la plateforme : service ReponseV3 du serveur local, sur le registre en memoire
 * Plateforme. Ce n'est pas la plateforme.
 */
package net.drarimex.comedec.stubs;

import java.util.List;
import java.util.stream.Collectors;

import jakarta.jws.WebService;

import net.drarimex.tes.comedec.pfr.reponse.AcquitterStatutReturn;
import net.drarimex.tes.comedec.pfr.reponse.Critere;
import net.drarimex.tes.comedec.pfr.reponse.EnvoyerReponseReturn;
import net.drarimex.tes.comedec.pfr.reponse.Fichier;
import net.drarimex.tes.comedec.pfr.reponse.RechercherDossiersReturn;
import net.drarimex.tes.comedec.pfr.reponse.RecupererDemandeReturn;
import net.drarimex.tes.comedec.pfr.reponse.RefuserDemandeReturn;
import net.drarimex.tes.comedec.pfr.reponse.ReponseV3;

@WebService(endpointInterface = "net.drarimex.tes.comedec.pfr.reponse.ReponseV3", serviceName = "ReponseV3ImplService", portName = "ReponseV3ImplPort",
		targetNamespace = "http://reponse.pfr.comedec.tes.drarimex.net/", wsdlLocation = "classpath:wsdl/ReponseV3.wsdl")
public class ReponseV3Impl implements ReponseV3 {

	private final Plateforme plateforme;

	public ReponseV3Impl(Plateforme plateforme) {
		this.plateforme = plateforme;
	}

	static Fichier fichier(Plateforme.Piece p) {
		Fichier f = new Fichier();
		f.setFileType(p.type());
		f.setTypeVersion(p.version());
		f.setData(p.data());
		return f;
	}

	@Override
	public AcquitterStatutReturn acquitterStatut(String idSysteme, String identifiantPfecd, String statut) {
		Plateforme.Resultat r = plateforme.changerEtat(identifiantPfecd, statut, null);
		AcquitterStatutReturn retour = new AcquitterStatutReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		return retour;
	}

	@Override
	public EnvoyerReponseReturn envoyerReponse(String idSysteme, String identifiantPfecd, List<Fichier> fichiers) {
		Plateforme.Resultat r = plateforme.envoyerReponse(identifiantPfecd,
				fichiers.stream().map(f -> new Plateforme.Piece(f.getFileType(), f.getTypeVersion(), f.getData())).collect(Collectors.toList()));
		EnvoyerReponseReturn retour = new EnvoyerReponseReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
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
	public RecupererDemandeReturn recupererDemande(String idSysteme, String identifiantPfecd) {
		Plateforme.Resultat r = plateforme.consulter(identifiantPfecd);
		RecupererDemandeReturn retour = new RecupererDemandeReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		if (r.dossier() != null) {
			r.dossier().demande.forEach(p -> retour.getFichiers().add(fichier(p)));
		}
		return retour;
	}

	@Override
	public RefuserDemandeReturn refuserDemande(String idSysteme, String identifiantPfecd, String motifRefus) {
		Plateforme.Resultat r = plateforme.changerEtat(identifiantPfecd, "DEMANDE_REFUSEE", motifRefus);
		RefuserDemandeReturn retour = new RefuserDemandeReturn();
		retour.setStatut(r.statut());
		retour.setLibelle(r.libelle());
		return retour;
	}
}
