package net.drarimex.comedec.pdfg.tools;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class PDFGFile
{

	/**
	 * methode qui construit la structure de l'url pour un fichier
	 * 
	 * @param file chemin du fichier
	 * 
	 * @return
	 * 
	 * @throws PDFGFileException
	 */
	public static URL buildFileURL(final String file) throws PDFGFileException
	{
		URL url = null;

		try
		{
			url = new URL("file", "localhost", file);
		}
		catch (final MalformedURLException e)
		{
			throw new PDFGFileException("L'url n'est pas correctement forme [file:" + file + "]", e);
		}
		return url;
	}

	/**
	 * methode qui copie un fichier
	 * 
	 * @param source chemin source
	 * 
	 * @param destination chemin destination
	 * 
	 * @throws PDFGFileException exception fichier
	 */
	public static void copyFile(final String source, final String destination) throws PDFGFileException
	{
		copyFile(new File(source), new File(destination));
	}

	/**
	 * methode qui copie d'un fichier à un autre fichier
	 * 
	 * @param source fichier source
	 * 
	 * @param destination fichier destination
	 * 
	 * @throws PDFGFileException exception fichier
	 */
	public static void copyFile(final File source, File destination) throws PDFGFileException
	{
		FileInputStream is = null;
		FileOutputStream os = null;

		if (destination.isDirectory())
		{
			destination = new File(destination, source.getName());
		}

		try
		{
			is = new FileInputStream(source);
			os = new FileOutputStream(destination);

			final byte[] oBuffer = new byte[4096];
			int n = 0;
			while ((n = is.read(oBuffer)) > 0)
			{
				os.write(oBuffer, 0, n);
			}
		}
		catch (final IOException e)
		{
			throw new PDFGFileException("Probl\u00e8me de copie de fichier [source:" + source.getAbsolutePath() + ", destination:" + destination.getAbsolutePath() + "]", e);
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			catch (final IOException e)
			{
				throw new PDFGFileException("Probl\u00e8me de fermeture des streams de fichier [source:" + source.getAbsolutePath() + ", destination:" + destination.getAbsolutePath() + "]", e);
			}
		}
	}

	/**
	 * methode qui permet de verifier l'existence d'un répertoire
	 * 
	 * @param directory chemin du fichier
	 * 
	 * @return vrai si le répertoire existe
	 */
	public static boolean isDirectoryExisting(final String directory)
	{
		final File dir = new File(directory);
		return dir.isDirectory();
	}

	/**
	 * methode qui permet d'extraire le nom du fichier à partir de l'url
	 * 
	 * @param url adresse du fichier
	 * 
	 * @return le nom du fichier
	 */
	public static String getFileName(final URL url)
	{
		final File f = new File(url.getPath());
		return f.getName();
	}

	/**
	 * methode qui permet d'extraire le nom du fichier sans l'extension à partir de l'url
	 * 
	 * @param url adresse du fichier
	 * 
	 * @return le nom du fichier sans l'extension
	 */
	public static String getFileNameWhithoutExtension(final URL url)
	{
		final File f = new File(url.getPath());
		int indexOfLastDot = -1;

		String nameWhitoutExtension = f.getName();

		if (f != null)
		{
			indexOfLastDot = nameWhitoutExtension.lastIndexOf(".");
		}

		if (indexOfLastDot >= 0)
		{
			nameWhitoutExtension = nameWhitoutExtension.substring(0, indexOfLastDot);
		}

		return nameWhitoutExtension;
	}

	/**
	 * methode qui permet de sauvegarder le fichier voulu dans le chemin destination. La destination doit être valide et existant.
	 * 
	 * @param connection
	 * 
	 * @param urlFile
	 * 
	 * @param urlDestination
	 * 
	 * @param proxyHost
	 * 
	 * @param proxyPort
	 * 
	 * @throws PDFGConnectionException
	 */
	public static void downloadFile(final Connection connection, final URL urlFile, final URL urlDestination, final String proxyHost, final String proxyPort) throws PDFGConnectionException, PDFGFileException
	{
		// verification de la destination
		if (urlDestination == null || !isDirectoryExisting(urlDestination.getPath()))
		{
			throw new PDFGFileException("La destination n'existe pas [pathDestination:" + urlDestination + "]");
		}
		final String nameFile = getFileName(urlFile);

		// defini le proxy
		connection.defineProxy(proxyHost, proxyPort);

		// lance la connection au serveur
		connection.connect(urlFile);

		// verifie le code de retour
		final Integer codeReponse = connection.getResponseCode();
		if (codeReponse != null && codeReponse.intValue() == HttpURLConnection.HTTP_OK)
		{
			final DataInputStream dataInputStream = connection.getDataInputStream();

			try
			{
				writeFile(dataInputStream, new File(new File(urlDestination.getPath()), nameFile));
			}
			finally
			{
				connection.disConnect();
			}
		}
		else
		{
			connection.disConnect();
			throw new PDFGConnectionException("La requete n'a pas repondu ok [codeReponse:" + codeReponse + ", url:" + urlFile + "]");
		}
	}

	/**
	 * methode qui écrit le flux en cours dans le fichier
	 * 
	 * @param dataInputStream flux
	 * 
	 * @param fileDestination fichier de destination
	 * 
	 * @throws PDFGFileException Exception fichier
	 */
	public static void writeFile(final DataInputStream dataInputStream, final File fileDestination) throws PDFGFileException
	{
		// nombre d'octets lus dans un buffer
		int nbreOctetsLus;

		FileOutputStream fileOutputStream;
		try
		{
			fileOutputStream = new FileOutputStream(fileDestination);
		}
		catch (final FileNotFoundException e)
		{
			throw new PDFGFileException("Le fichier de destination n'a pu \u00eatre cr\u00e9\u00e9 " + fileDestination, e);
		}

		// tampon qui va transmettre les donnees aux fichiers
		final byte[] tampon = new byte[4096];

		try (fileOutputStream)
		{

			while ((nbreOctetsLus = dataInputStream.read(tampon)) > 0)
			{
				fileOutputStream.write(tampon, 0, nbreOctetsLus);
			}
		}
		catch (final FileNotFoundException e)
		{
			throw new PDFGFileException("Probl\u00e8me lors de l'\u00e9criture du fichier " + fileDestination, e);
		}
		catch (final IOException e)
		{
			throw new PDFGFileException("Probl\u00e8me lors de l'\u00e9criture du fichier " + fileDestination, e);
		}
	}

	/**
	 * methode qui permet d'envoyer des fichiers vers une destination
	 * 
	 * @param listUrlFile liste des sources
	 * 
	 * @param urlDestination destination
	 * 
	 * @throws PDFGConnectionException Exception connection
	 * 
	 * @throws PDFGFileException Exception fichier
	 */
	public static void uploadFile(final List<URL> listUrlFile, final URL urlDestination) throws PDFGConnectionException, PDFGFileException
	{
		System.setProperty("java.net.useSystemProxies", "true");
		uploadFile(listUrlFile, urlDestination, null, null);
	}

	/**
	 * methode qui permet d'envoyer des fichiers vers une destination
	 * 
	 * @param listUrlFile liste des sources
	 * 
	 * @param urlDestination destination
	 * 
	 * @param proxyHost
	 * 
	 * @param proxyPort
	 * 
	 * @throws PDFGConnectionException Exception connection
	 * 
	 * @throws PDFGFileException Exception fichier
	 */
	public static void uploadFile(final List<URL> listUrlFile, final URL urlDestination, final String proxyHost, final String proxyPort) throws PDFGConnectionException, PDFGFileException
	{

		if (listUrlFile != null && urlDestination != null)
		{

			final String protocol = urlDestination.getProtocol().toUpperCase();

			final ProtocolEnum protocolEnum = ProtocolEnum.findProtocolByCode(protocol);
			Connection connection;
			if (protocolEnum != null)
			{
				// selon le protocole on effectue differente operation
				switch (protocolEnum)
				{
					case FILE:
						for (final URL url : listUrlFile)
						{
							copyFile(url.getPath(), urlDestination.getPath());
						}

						break;
					case WEBTRUST:
						connection = ConnectionController.getInstance().newInstance("HTTPS");
						uploadFile(connection, listUrlFile, urlDestination, proxyHost, proxyPort);
						break;
					case HTTP:
						connection = ConnectionController.getInstance().newInstance("HTTP");
						uploadFile(connection, listUrlFile, urlDestination, proxyHost, proxyPort);
						break;

					default:
						break;
				}
			}
			else
			{
				throw new PDFGFileException("Le protocole de l'url n'est pas supporter pour l'upload de fichier [urlDestination:" + urlDestination + "]");
			}

		}
		else
		{
			throw new PDFGFileException("La source ou destination n'existe pas [listUrlFile:" + listUrlFile + ", urlDestination:" + urlDestination + "]");
		}

	}

	private static void uploadFile(final Connection connection, final List<URL> listUrlFile, final URL urlDestination, final String proxyHost, final String proxyPort)
			throws PDFGConnectionException, PDFGFileException
	{
		if (connection == null)
		{
			return;
		}
		// defini le proxy
		connection.defineProxy(proxyHost, proxyPort);

		// lance la connection au serveur
		connection.connect(urlDestination);

		connection.sendFile(listUrlFile);

		connection.disConnect();
	}

	/**
	 * Calcul le CheckSum Adler32 du fichier en paramètre
	 * 
	 * @param file Le fichier sur lequel le checksum doit être fait
	 * @return retourne le checksum du fichier en paramètre
	 */
	public static Long getAdler32(final String file)
	{
		return getAdler32(new File(file));
	}

	/**
	 * Calcul le CheckSum Adler32 du fichier en paramètre
	 * 
	 * @param f Le fichier sur lequel le checksum doit être fait
	 * @return retourne le checksum du fichier en paramètre
	 */
	public static Long getAdler32(final File f)
	{
		Long fichierChecksum = null;
		try
		{
			if (f.isFile())
			{
				final FileInputStream fileStream = new FileInputStream(f);
				fichierChecksum = getAdler32(fileStream);
			}
			else
			{
				System.err.println("Calcul Adler32 : N'est pas un fichier");
			}
		}
		catch (final SecurityException e)
		{
			System.err.println("Calcul Adler32 : Probl\u00e8me de s\u00e9curit\u00e9 sur le fichier");
		}
		catch (final FileNotFoundException e)
		{
			System.err.println("Calcul Adler32 : Le fichier n'existe pas");
		}
		return fichierChecksum;
	}

	/**
	 * Calcul le CheckSum Adler32 du flux en paramètre
	 * 
	 * @param inputStream Le flux sur lequel le checksum doit être fait
	 * @return retourne le checksum du flux en paramètre
	 */
	public static Long getAdler32(final InputStream inputStream)
	{
		Long fichierChecksum = null;

		try (final CheckedInputStream checkedFileStream = new CheckedInputStream(inputStream, new Adler32()))
		{
			final byte[] buffer = new byte[4096];
			while (checkedFileStream.read(buffer) > -1)
			{
			}

			fichierChecksum = checkedFileStream.getChecksum().getValue();
		}
		catch (final IOException e)
		{
			System.err.println("Calcul Adler32 : Erreur d'entree/sortie sur le fichier");
		}

		return fichierChecksum;
	}

	/**
	 * Permet de créer un répertoire temporaire
	 * 
	 * @param _base : le repertoire de base
	 * @param _prefixe : prefixe des fichiers tmp
	 * @param _suffixe : sufixe des fichiers tmp
	 * @return String : null si le répertoire de base n'existe pas
	 * @throws IOException
	 */
	public static synchronized String creationRepertoireTemporaire(final String _base, final String _prefixe, final String _suffixe) throws IOException
	{

		final File f = new File(_base);

		if (f.exists() && f.isDirectory())
		{
			File ftmp = File.createTempFile(_prefixe, _suffixe, f);
			final String path = ftmp.getCanonicalPath();
			ftmp.delete();
			ftmp = new File(path);
			ftmp.mkdir();
			return ftmp.getCanonicalPath();
		}
		return null;
	}

	/**
	 * Permet de créer le HASH de Sécurité d'un fichier ou d'un flux
	 * 
	 * @param _f : fichier objet
	 * @return hash
	 * @throws IOException
	 */
	public static String getSha256(final InputStream _f) throws IOException, NoSuchAlgorithmException
	{
		final int bufferSize = 16384; // 16Ko
		final MessageDigest hashSum = MessageDigest.getInstance("SHA-256");
		return PDFGHash.byteToHexString(PDFGHash.getSha256(hashSum, new BufferedInputStream(_f), bufferSize));
	}

	/**
	 * Permet de créer le HASH de Sécurité d'un fichier ou d'un flux
	 * 
	 * @param _f : fichier objet
	 * @return hash
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws NoSuchAlgorithmException
	 */
	public static String getSha256(final File _f) throws NoSuchAlgorithmException, FileNotFoundException, IOException
	{
		return getSha256(new FileInputStream(_f));
	}

	/**
	 * Permet de créer le HASH de Sécurité d'un fichier ou d'un flux
	 * 
	 * @param _f : fichier objet
	 * @return hash
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws NoSuchAlgorithmException
	 */
	public static String getSha256(final String _f) throws FileNotFoundException, IOException, NoSuchAlgorithmException
	{
		return getSha256(new FileInputStream(_f));
	}

}
