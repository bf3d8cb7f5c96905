/*
 * Stand-in de la plateforme : service ReponseV4 du serveur local, sur le registre en memoire
 * Plateforme. Ce n'est pas la plateforme.
 */
package net.drarimex.comedec.stubs;

import java.util.List;
import java.util.stream.Collectors;

import jakarta.jws.WebService;

import net.drarimex.tes.comedec.pfr.reponseV4.AcquitterStatutReturn;
import net.drarimex.tes.comedec.pfr.reponseV4.Critere;
import net.drarimex.tes.comedec.pfr.reponseV4.EnvoyerReponseReturn;
import net.drarimex.tes.comedec.pfr.reponseV4.Fichier;
import net.drarimex.tes.comedec.pfr.reponseV4.RechercherDossiersReturn;
import net.drarimex.tes.comedec.pfr.reponseV4.RecupererDemandeReturn;
import net.drarimex.tes.comedec.pfr.reponseV4.RefuserDemandeReturn;
import net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4;

@WebService(endpointInterface = "net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4", serviceName = "ReponseV4ImplService", portName = "ReponseV4ImplPort",
		targetNamespace = "http://reponseV4.pfr.comedec.tes.drarimex.net/", wsdlLocation = "classpath:wsdl/ReponseV4.wsdl")
public class ReponseV4Impl implements ReponseV4 {

	private final Plateforme plateforme;

	public ReponseV4Impl(Plateforme plateforme) {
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
	public EnvoyerReponseReturn envoyerReponse(String idSysteme, String identifiantPfecd, String protocoleEchange, List<Fichier> fichiers) {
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
	public RecupererDemandeReturn recupererDemande(String idSysteme, String identifiantPfecd, String protocoleEchange) {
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
