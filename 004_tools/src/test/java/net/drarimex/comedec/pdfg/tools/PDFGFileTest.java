/*
 * Tests of the static PDFGFile helpers for copying, uploading, downloading, checksums, temporary
 * folders and file names, each run against a fresh JUnit temporary folder. Tests that need HTTP
 * call demarrerServeur first, which starts a local JDK HttpServer; arreter then stops it after
 * each test. The server stores every file parsed from a multipart POST in recus and serves files
 * of dir under /fichiers/, so upload and download tests can compare bytes on both ends.
 */
package net.drarimex.comedec.pdfg.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Fonctions de PDFGFile : copie, envoi (file: et http:), telechargement, empreintes, repertoire temporaire, noms de fichier.
 */
class PDFGFileTest {

	/**
	 * JUnit injects a new folder for each test; it holds the source files and is also the folder
	 * the server reads under /fichiers/.
	 */
	@TempDir
	Path dir;

	/**
	 * Stays null in tests that never call demarrerServeur, which is why arreter checks it.
	 */
	HttpServer serveur;

	/** fichiers recus par le serveur, par nom, lus dans le corps multipart */
	final Map<String, byte[]> recus = new HashMap<>();

	@AfterEach
	void arreter() {
		if (serveur != null) {
			serveur.stop(0);
		}
	}

	/** serveur HTTP local : POST /envoi lit le multipart, GET /fichiers/<nom> sert un fichier de dir, le reste repond 404 */
	String demarrerServeur() throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back when the base URL
		// is built.
		serveur = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		serveur.createContext("/", echange -> {
			byte[] reponse = new byte[0];
			int code = 404;
			String chemin = echange.getRequestURI().getPath();
			if (chemin.equals("/envoi") && "POST".equals(echange.getRequestMethod())) {
				String type = echange.getRequestHeaders().getFirst("Content-Type");
				// Everything after "boundary=" (9 characters) is taken as the boundary, and parts
				// in the body are separated by "--" followed by it.
				String borne = "--" + type.substring(type.indexOf("boundary=") + 9);
				// ISO-8859-1 maps each byte to exactly one char and back, so binary content
				// survives the split and the getBytes below unchanged.
				String corps = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				for (String partie : corps.split(borne)) {
					// Pieces with no blank line ending a header block, such as the trailing "--"
					// after the last boundary, give fin -1 and are skipped.
					int fin = partie.indexOf("\r\n\r\n");
					if (fin > 0) {
						String entete = partie.substring(0, fin);
						// The name runs from filename=" to the last double quote of the header
						// block.
						String nom = entete.substring(entete.indexOf("filename=\"") + 10, entete.lastIndexOf('"'));
						// Content starts after the 4-character blank line and loses its last 2
						// characters, the line break before the next boundary; for
						// "headers\r\n\r\n<a/>\r\n" it is "<a/>".
						recus.put(nom, partie.substring(fin + 4, partie.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
					}
				}
				code = 200;
			} else if (chemin.startsWith("/fichiers/") && Files.exists(dir.resolve(chemin.substring(10)))) {
				reponse = Files.readAllBytes(dir.resolve(chemin.substring(10)));
				code = 200;
			}
			// With HttpServer, a length of -1 means no response body, whereas 0 would mean a
			// chunked body.
			echange.sendResponseHeaders(code, reponse.length == 0 ? -1 : reponse.length);
			echange.getResponseBody().write(reponse);
			echange.close();
		});
		serveur.start();
		// Base URL without a trailing slash; callers append paths such as /envoi.
		return "http://localhost:" + serveur.getAddress().getPort();
	}

	Path fichier(String nom, byte[] contenu) throws Exception {
		// Writes dir/nom, replacing any existing file, and returns its path.
		return Files.write(dir.resolve(nom), contenu);
	}

	@Test
	void copieVersUnRepertoireGardeLeNom() throws Exception {
		Path source = fichier("a.pdf", new byte[] { 1, 2, 3 });
		Path cible = Files.createDirectory(dir.resolve("cible"));
		// The destination is a folder, so the copy keeps the source name a.pdf.
		PDFGFile.copyFile(source.toString(), cible.toString());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(cible.resolve("a.pdf")));
	}

	@Test
	void envoiVersUneDestinationFile() throws Exception {
		Path cible = Files.createDirectory(dir.resolve("cible"));
		Path a = fichier("a.xml", "<a/>".getBytes(StandardCharsets.UTF_8));
		Path b = fichier("b.bin", new byte[] { 0, (byte) 200 });
		// Sources and destination are file: URLs from buildFileURL; each file must arrive in cible
		// under its own name.
		PDFGFile.uploadFile(List.of(PDFGFile.buildFileURL(a.toString()), PDFGFile.buildFileURL(b.toString())), PDFGFile.buildFileURL(cible.toString()));
		assertEquals("<a/>", Files.readString(cible.resolve("a.xml")));
		assertArrayEquals(new byte[] { 0, (byte) 200 }, Files.readAllBytes(cible.resolve("b.bin")));
	}

	@Test
	void envoiHttpEnMultipart() throws Exception {
		String base = demarrerServeur();
		// Binary content, including 0 and 255, must come back byte for byte through the multipart
		// parsing.
		byte[] binaire = { 13, 10, 45, 45, 0, (byte) 255 };
		Path a = fichier("a.xml", "<rapport/>".getBytes(StandardCharsets.UTF_8));
		Path b = fichier("b.bin", binaire);
		// An http destination sends both files as multipart parts in the POST that the server
		// parses into recus.
		PDFGFile.uploadFile(List.of(a.toUri().toURL(), b.toUri().toURL()), new URL(base + "/envoi"));
		assertEquals(2, recus.size());
		assertEquals("<rapport/>", new String(recus.get("a.xml"), StandardCharsets.UTF_8));
		assertArrayEquals(binaire, recus.get("b.bin"));
	}

	@Test
	void telechargementHttp() throws Exception {
		String base = demarrerServeur();
		fichier("doc.pdf", new byte[] { 37, 80, 68, 70 });
		Path cible = Files.createDirectory(dir.resolve("cible"));
		Connection connexion = ConnectionController.getInstance().newInstance("HTTP");
		// The destination is a folder URL; the file is saved under the last segment of the source
		// path, doc.pdf.
		PDFGFile.downloadFile(connexion, new URL(base + "/fichiers/doc.pdf"), cible.toUri().toURL(), null, null);
		assertArrayEquals(new byte[] { 37, 80, 68, 70 }, Files.readAllBytes(cible.resolve("doc.pdf")));
	}

	@Test
	void empreintesAdler32EtSha256() throws Exception {
		Path f = fichier("abc.txt", "abc".getBytes(StandardCharsets.US_ASCII));
		Adler32 adler = new Adler32();
		adler.update("abc".getBytes(StandardCharsets.US_ASCII));
		// The expected value is computed with the JDK Adler32 over the same bytes.
		assertEquals(adler.getValue(), PDFGFile.getAdler32(f.toString()));
		// A folder gives null rather than an exception.
		assertNull(PDFGFile.getAdler32(dir.toString()));
		// sha256sum de "abc"
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", PDFGFile.getSha256(f.toString()).toLowerCase());
	}

	@Test
	void repertoireTemporaire() throws Exception {
		String tmp = PDFGFile.creationRepertoireTemporaire(dir.toString(), "pdfg", ".tmp");
		File f = new File(tmp);
		assertTrue(f.isDirectory());
		// Compared with the canonical form of dir, so the returned path is expected in canonical
		// form.
		assertEquals(dir.toFile().getCanonicalFile(), f.getParentFile());
		assertTrue(f.getName().startsWith("pdfg") && f.getName().endsWith(".tmp"));
		// A missing parent folder gives null rather than an exception.
		assertNull(PDFGFile.creationRepertoireTemporaire(dir.resolve("absent").toString(), "pdfg", ".tmp"));
	}

	@Test
	void nomsDeFichier() throws Exception {
		// The query ?v=1 must not appear in the name.
		URL url = new URL("http://localhost:8080/depot/PDFG.20261225.XML?v=1");
		assertEquals("PDFG.20261225.XML", PDFGFile.getFileName(url));
		// Only the last extension is dropped: PDFG.20261225.XML gives PDFG.20261225.
		assertEquals("PDFG.20261225", PDFGFile.getFileNameWhithoutExtension(url));
		// A name with no dot is returned whole.
		assertEquals("LISEZMOI", PDFGFile.getFileNameWhithoutExtension(new URL("file:/tmp/LISEZMOI")));
	}

	@Test
	void erreurs() throws Exception {
		// The server is needed for the cases where it answers 404.
		String base = demarrerServeur();
		Path cible = Files.createDirectory(dir.resolve("cible"));
		Path a = fichier("a.xml", new byte[] { 1 });
		// source absente
		assertThrows(PDFGFileException.class, () -> PDFGFile.copyFile(dir.resolve("absent.xml").toString(), cible.toString()));
		// protocole non supporte, source ou destination absente
		assertThrows(PDFGFileException.class, () -> PDFGFile.uploadFile(List.of(a.toUri().toURL()), new URL("ftp://localhost/depot")));
		// A null source list is a PDFGFileException.
		assertThrows(PDFGFileException.class, () -> PDFGFile.uploadFile(null, cible.toUri().toURL()));
		// reponse autre que 200
		assertThrows(PDFGConnectionException.class, () -> PDFGFile.uploadFile(List.of(a.toUri().toURL()), new URL(base + "/autre")));
		Connection connexion = ConnectionController.getInstance().newInstance("HTTP");
		// A 404 from the server is a PDFGConnectionException, unlike local failures, which are
		// PDFGFileException.
		assertThrows(PDFGConnectionException.class, () -> PDFGFile.downloadFile(connexion, new URL(base + "/fichiers/absent.pdf"), cible.toUri().toURL(), null, null));
		// destination du telechargement absente
		assertThrows(PDFGFileException.class,
				() -> PDFGFile.downloadFile(connexion, new URL(base + "/fichiers/a.xml"), dir.resolve("absent").toUri().toURL(), null, null));
	}
}
