/*
 * Runs a folder search on the demande service and saves the returned list to a file. The
 * script-facing execute unpacks the Object[] into the private typed execute, which first checks
 * the output directory. It turns idpfecd, typeActe and statut parameters into Critere filters
 * through buildCritere, resolves fichierSortie inside the output directory, and calls
 * rechercherDossiers on the port held by ConnexionDemandeV3Singleton. It returns status, label and
 * count as Retour entries, and writes the listed data to the output file when the reply carries
 * one.
 */
package net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.commons.tools.FileManagementTool;
import net.drarimex.comedec.comedeclink.apis.demandeV3.client.ConnexionDemandeV3Singleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.demande.Critere;
import net.drarimex.tes.comedec.pfr.demande.RechercherDossiersReturn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

public class RechercherDossiers
{
	private static Logger logger = (Logger) LogManager.getLogger(RechercherDossiers.class);

	/**
	 * Appel de la méthode via l'API à partir d'un script
	 *
	 * @param _parametres
	 * @throws ApisInterfacesException
	 * @return Retour[]
	 */
	public static Retour[] execute(Object[] _parametres) throws ApisInterfacesException
	{
		// This is the only way in, since the typed execute is private; the array must follow the
		// [Parametre[], input path, output path] layout or the casts fail.
		return execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
	}

	/**
	 * Appel de la méthode en local
	 *
	 * @param _parametres
	 * @throws ApisInterfacesException
	 * @return Retour[]
	 */
	private static Retour[] execute(Parametre[] _parametres, String _inputDirectory, String _outputDirectory)
			throws ApisInterfacesException
	{
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("D\u00c3\u00a9but du traintement pour la methode * RechercherDossiers *...");
		File repOut = new File(_outputDirectory);
		if (!repOut.exists())
		{
			throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'existe pas");
		}
		if (!repOut.isDirectory())
		{
			throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire");
		}

		// Allows two to five entries: idSysteme and fichierSortie are mandatory and at most three
		// more fit. For example, idSysteme, fichierSortie, idpfecd, typeActe and statut make five.
		if ((_parametres != null) && (_parametres.length >= 2) && (_parametres.length <= 5))
		{
			String idSysteme = null;
			// Criteria are sent in the order given; a repeated criterion name adds another Critere
			// rather than replacing the earlier one, while idSysteme and fichierSortie are simply
			// overwritten.
			List<Critere> criteres = new ArrayList<Critere>();
			File fichierSortie = null;

			for (Parametre parametre : _parametres)
			{
				if (parametre.getNom().trim().equalsIgnoreCase("idSysteme"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						idSysteme = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("idpfecd"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						criteres.add(buildCritere(parametre));
					}
					else
					{
						throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("typeActe"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						criteres.add(buildCritere(parametre));
					}
					else
					{
						throw new ApisInterfacesException("Le parametre typeActe est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("statut"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						criteres.add(buildCritere(parametre));
					}
					else
					{
						throw new ApisInterfacesException("Le parametre statut est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("fichierSortie"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("File"))
					{
						// The name is resolved under the output directory; the file itself is only
						// written after the service answers.
						fichierSortie = new File(repOut, (String) parametre.getValeur());
					}
					else
					{
						throw new ApisInterfacesException("Le parametre fichierSortie est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
					}
				}
				else
				{
					String err = "Le parametre " + parametre.getNom() + " n'est pas connu pour la m\u00c3\u00a9thode * RechercherDossiers *";
					logger.debug(err);
					throw new ApisInterfacesException(err);
				}
			}

			logger.debug("V\u00c3\u00a9rification des parametres avant l'appel de la methode * RechercherDossiers * ...");

			if ((idSysteme != null) && (idSysteme.length() != 0))
			{
				if (fichierSortie != null)
				{
					// Refusing an existing file keeps an earlier result from being overwritten;
					// this check runs before the remote call, so no request is sent in that case.
					if (fichierSortie.exists())
					{
						String err = "[ERREUR] Le fichier " + fichierSortie.getAbsolutePath() + " existe d\u00c3\u00a9j\u00c3\u00a0\u00c2\u00a0";
						logger.debug(err);
						throw new ApisInterfacesException(err);
					}

					logger.debug("Appel de la methode * RechercherDossiers * ...");
					RechercherDossiersReturn retour = ConnexionDemandeV3Singleton.getInstance().getPort().rechercherDossiers(idSysteme, criteres);

					Retour[] retours = new Retour[3];
					// Statut and nombre are boxed into Integer objects to match the Integer type
					// label of these entries.
					retours[0] = new Retour("Statut", "Integer", new Integer(retour.getStatut()));
					retours[1] = new Retour("Libelle", "String", retour.getLibelle());
					retours[2] = new Retour("nombre", "Integer", new Integer(retour.getNombre()));

					// A reply without a folder list still returns the three values normally but
					// creates no output file, so the caller has to read Statut to know what
					// happened.
					if (retour.getListeDossier() != null)
					{
						FileManagementTool.writeFileFromBase64(fichierSortie.getAbsolutePath(), retour.getListeDossier().getData());
					}
					else
					{
						logger.debug("Pas de fichier en retour, code statut : " + retour.getStatut() + " ; libell\u00c3\u00a9 : " + retour.getLibelle());
					}

					return retours;
				}
				else
				{
					String err = "[ERREUR] fichierSortie non valoris\u00c3\u00a9, abandon de la requete ...";
					logger.debug(err);
					throw new ApisInterfacesException(err);
				}
			}
			else
			{
				String err = "[ERREUR] idSysteme non valoris\u00c3\u00a9, abandon de la requete ...";
				logger.debug(err);
				throw new ApisInterfacesException(err);
			}
		}
		else
		{
			String err = "Le nombre d'arguments requis (2 \u00c3\u00a0 5) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * RechercherDossiers *.";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
	}

	/**
	 * The key is the trimmed name exactly as the caller wrote it, because matching ignored case: a
	 * parameter named " TypeActe" is sent with key "TypeActe", not "typeActe".
	 */
	private static Critere buildCritere(Parametre parametre)
	{
		Critere critere = new Critere();

		critere.setCle(parametre.getNom().trim());
		critere.setValeur((String) parametre.getValeur());

		return critere;
	}
}
