/*
 * Sends a request bundle to the demande service, built from a list of named parameters. A script
 * calls the Object[] entry, which unpacks the parameter array and the directory paths into the
 * typed execute. That method checks the input directory and sorts each Parametre by name into a
 * string or into file contents read from that directory. It then validates the mandatory values
 * and the optional signature group, builds Fichier objects with buildFichier, and calls
 * envoyerDemande on the port held by ConnexionDemandeV3Singleton. The reply comes back as three
 * Retour entries, and each validation failure is logged at debug level and thrown as
 * ApisInterfacesException.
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
import net.drarimex.tes.comedec.pfr.demande.EnvoyerDemandeReturn;
import net.drarimex.tes.comedec.pfr.demande.Fichier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

public class EnvoyerDemande
{
	/**
	 * Shared by all calls; execute attaches the ComedecLink file appender to it at the start of
	 * each invocation before logging anything.
	 */
	private static Logger logger = (Logger) LogManager.getLogger(EnvoyerDemande.class);

	/**
	 * Appel de la méthode via l'API à partir d'un script
	 *
	 * @param _parametres
	 * @throws ApisInterfacesException
	 * @return Retour[]
	 */
	public static Retour[] execute(Object[] _parametres) throws ApisInterfacesException
	{
		// Expects exactly the layout [Parametre[], input directory path, output directory path]; a
		// wrong element type throws ClassCastException and a shorter array throws
		// ArrayIndexOutOfBoundsException before any validation runs.
		return execute((Parametre[]) _parametres[0], (String) _parametres[1], (String) _parametres[2]);
	}

	/**
	 * Appel de la méthode en local
	 *
	 * @param _parametres
	 * @throws ApisInterfacesException
	 * @return Retour[]
	 */
	public static Retour[] execute(Parametre[] _parametres, String _inputDirectory, String _outputDirectory)
			throws ApisInterfacesException
	{
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		logger.debug("D\u00c3\u00a9but du traintement pour la methode * EnvoyerDemande *...");
		// Holds the Fichier entries in the order they are sent: envelope, request, then signature
		// and manifest when present.
		List<Fichier> fichiers = new ArrayList<Fichier>();
		// File-type parameters are resolved relative to this directory, so it must exist and be a
		// directory before any file is read.
		File repIn = new File(_inputDirectory);
		if (!repIn.exists())
		{
			throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'existe pas");
		}
		if (!repIn.isDirectory())
		{
			throw new ApisInterfacesException("Le r\u00c3\u00a9pertoire de sortie n'est pas un r\u00c3\u00a9pertoire");
		}

		// Only arrays of fewer than four entries are rejected here; each mandatory value is
		// checked separately after the loop, so a successful call carries at least eight entries:
		// six strings plus the enveloppeDemande and demande files.
		if ((_parametres != null) && (_parametres.length >= 4))
		{
			// Every value starts null so the checks after the loop can tell a missing parameter
			// from a supplied one; an empty string is treated the same as a missing one.
			String idSysteme = null,
					identifiantDemande = null,
					typeXmlEnveloppeDemande = null,
					versionXmlEnveloppeDemande = null,
					typeXmlDemande = null,
					versionXmlDemande = null,
					typeXmlSignature = null,
					versionXmlSignature = null,
					typeManifest = null,
					versionManifest = null;
			byte[] demande = null, enveloppeDemande = null, signature = null, manifest = null;

			// Names and declared types are matched after trimming and ignoring case; a repeated
			// name overwrites the earlier value, and any unknown name aborts the whole call.
			for (Parametre parametre : _parametres)
			{
				if (parametre.getNom().trim().equalsIgnoreCase("idSysteme"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						// The cast relies on the value really being a String whenever the declared
						// type says so; a mismatch surfaces as ClassCastException, not as
						// ApisInterfacesException.
						idSysteme = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre idSysteme est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("identifiantDemande"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						identifiantDemande = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre identifiantPfecd est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("typeXmlEnveloppeDemande"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						typeXmlEnveloppeDemande = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre typeXmlEnveloppeDemande est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("versionXmlEnveloppeDemande"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						versionXmlEnveloppeDemande = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre versionXmlEnveloppeDemande est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("typeXmlDemande"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						typeXmlDemande = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre typeXmlDemande est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("versionXmlDemande"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						versionXmlDemande = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre versionXmlDemande est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("typeXmlSignature"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						typeXmlSignature = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre typeXmlSignature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("versionXmlSignature"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						versionXmlSignature = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre versionXmlSignature est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("typeManifest"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						typeManifest = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre typeManifest est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("versionManifest"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("String"))
					{
						versionManifest = (String) parametre.getValeur();
					}
					else
					{
						throw new ApisInterfacesException("Le parametre versionManifest est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type String");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("enveloppeDemande"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("File"))
					{
						// The value is a file name relative to the input directory, e.g. "env.xml"
						// with input directory /in reads /in/env.xml; what is stored is whatever
						// readFileInBase64 returns for that absolute path.
						File fichierEntree = new File(repIn, (String) parametre.getValeur());
						enveloppeDemande = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
					}
					else
					{
						throw new ApisInterfacesException("Le parametre enveloppeDemande est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("demande"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("File"))
					{
						File fichierEntree = new File(repIn, (String) parametre.getValeur());
						demande = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
					}
					else
					{
						throw new ApisInterfacesException("Le parametre demande est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("signatureManifest"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("File"))
					{
						File fichierEntree = new File(repIn, (String) parametre.getValeur());
						signature = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
					}
					else
					{
						throw new ApisInterfacesException("Le parametre signatureManifest est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
					}
				}
				else if (parametre.getNom().trim().equalsIgnoreCase("manifest"))
				{
					if (parametre.getType().trim().equalsIgnoreCase("File"))
					{
						File fichierEntree = new File(repIn, (String) parametre.getValeur());
						manifest = FileManagementTool.readFileInBase64(fichierEntree.getAbsolutePath());
					}
					else
					{
						throw new ApisInterfacesException("Le parametre manifest est de type " + parametre.getType() + " et doit \u00c3\u00aatre de type File");
					}
				}
				else
				{
					// Rejecting unknown names instead of skipping them stops a misspelled name
					// such as "idsystem" before anything is sent.
					String err = "Le parametre " + parametre.getNom() + " n'est pas reconnu pour la m\u00c3\u00a9thode * EnvoyerDemande *";
					logger.debug(err);
					throw new ApisInterfacesException(err);
				}
			}

			// Checks run in a fixed order, so only the first missing value is reported: idSysteme,
			// identifiantDemande, envelope type and version, request type and version, then the
			// envelope and request files.
			logger.debug("V\u00c3\u00a9rification des param\u00c3\u00a8tres avant l'appel de la methode * EnvoyerDemande * ...");
			if ((idSysteme != null) && (idSysteme.length() != 0))
			{
				if ((identifiantDemande != null) && (identifiantDemande.length() != 0))
				{
					if ((typeXmlEnveloppeDemande != null) && (typeXmlEnveloppeDemande.length() != 0))
					{
						if ((versionXmlEnveloppeDemande != null) && (versionXmlEnveloppeDemande.length() != 0))
						{
							if ((typeXmlDemande != null) && (typeXmlDemande.length() != 0))
							{
								if ((versionXmlDemande != null) && (versionXmlDemande.length() != 0))
								{
									// Null here means the file parameter was absent or the reader
									// returned null for it.
									if (enveloppeDemande == null)
									{
										String err = "[ERREUR] erreur avec le fichier d'enveloppe, abandon de la requete ...";
										logger.debug(err);
										throw new ApisInterfacesException(err);
									}
									else if (demande == null)
									{
										String err = "[ERREUR] erreur avec le fichier de demande, abandon de la requete ...";
										logger.debug(err);
										throw new ApisInterfacesException(err);
									}
									else if (((typeXmlSignature != null) && (typeXmlSignature.length() != 0)) 
											|| ((versionXmlSignature != null) && (versionXmlSignature.length() != 0))
											|| signature != null || manifest != null)
									{
										if ((typeXmlSignature != null) && (typeXmlSignature.length() != 0))
										{
											if ((versionXmlSignature != null) && (versionXmlSignature.length() != 0))
											{
												if (signature == null)
												{
													String err = "[ERREUR] erreur avec le fichier de signature, abandon de la requete ...";
													logger.debug(err);
													throw new ApisInterfacesException(err);
												}
												else if (manifest == null)
												{
													String err = "[ERREUR] erreur avec le fichier manifest, abandon de la requete ...";
													logger.debug(err);
													throw new ApisInterfacesException(err);
												}
												else if ((typeManifest == null) || (typeManifest.length() == 0))
												{
													String err = "[ERREUR] typeManifest non valoris\u00c3\u00a9, abandon de la requete ...";
													logger.debug(err);
													throw new ApisInterfacesException(err);
												}
												else if ((versionManifest == null) || (versionManifest.length() == 0))
												{
													String err = "[ERREUR] versionManifest non valoris\u00c3\u00a9, abandon de la requete ...";
													logger.debug(err);
													throw new ApisInterfacesException(err);
												}
											}
											else
											{
												String err = "[ERREUR] versionXmlSignature non valoris\u00c3\u00a9, abandon de la requete ...";
												logger.debug(err);
												throw new ApisInterfacesException(err);
											}
										}
										else
										{
											String err = "[ERREUR] typeXmlSignature non valoris\u00c3\u00a9, abandon de la requete ...";
											logger.debug(err);
											throw new ApisInterfacesException(err);
										}
									}
									// Reached only after every check passed; signature and
									// manifest are appended only when their file was read, and the
									// group check above ensures their type and version are then
									// set.
									fichiers.add(buildFichier(typeXmlEnveloppeDemande, versionXmlEnveloppeDemande, enveloppeDemande));
									fichiers.add(buildFichier(typeXmlDemande, versionXmlDemande, demande));
									if (signature != null)
									{
										fichiers.add(buildFichier(typeXmlSignature, versionXmlSignature, signature));
									}
									if (manifest != null)
									{
										fichiers.add(buildFichier(typeManifest, versionManifest, manifest));
									}
									
									logger.debug("Appel de la methode * EnvoyerDemande * ...");
									// Uses the shared port from the singleton; nothing here
									// catches what the remote call throws, so it propagates to the
									// caller unchanged.
									EnvoyerDemandeReturn retour = ConnexionDemandeV3Singleton.getInstance().getPort().envoyerDemande(idSysteme,
											identifiantDemande, fichiers);
									// The reply is flattened into three name/type/value entries in
									// a fixed order: status, label, then the identifiantPfecd
									// returned by the service.
									Retour[] retours = new Retour[3];
									retours[0] = new Retour("Statut", "Integer", retour.getStatut());
									retours[1] = new Retour("Libelle", "String", retour.getLibelle());
									retours[2] = new Retour("identifiantPfecd", "String", retour.getIdentifiantPfecd());

									return retours;
								}
								else
								{
									String err = "[ERREUR] versionXmlDemande non valoris\u00c3\u00a9, abandon de la requete ...";
									logger.debug(err);
									throw new ApisInterfacesException(err);
								}
							}
							else
							{
								String err = "[ERREUR] typeXmlDemande non valoris\u00c3\u00a9, abandon de la requete ...";
								logger.debug(err);
								throw new ApisInterfacesException(err);
							}
						}
						else
						{
							String err = "[ERREUR] versionXmlEnveloppeDemande non valoris\u00c3\u00a9, abandon de la requete ...";
							logger.debug(err);
							throw new ApisInterfacesException(err);
						}
					}
					else
					{
						String err = "[ERREUR] typeXmlEnveloppeDemande non valoris\u00c3\u00a9, abandon de la requete ...";
						logger.debug(err);
						throw new ApisInterfacesException(err);
					}
				}
				else
				{
					String err = "[ERREUR] identifiantPfecd non valoris\u00c3\u00a9, abandon de la requete ...";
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
			String err = "[ERREUR] Le nombre d'arguments requis (8) est incorrect pour pouvoir executer la m\u00c3\u00a9thode * EnvoyerDemande *.";
			logger.debug(err);
			throw new ApisInterfacesException(err);
		}
	}

	/**
	 * Pairs one file's bytes with its declared type and version in the Fichier form that the
	 * port's envoyerDemande takes.
	 */
	private static Fichier buildFichier(String type, String version, byte[] data)
	{
		Fichier fichier = new Fichier();

		fichier.setFileType(type);
		fichier.setTypeVersion(version);
		fichier.setData(data);

		return fichier;
	}
}
