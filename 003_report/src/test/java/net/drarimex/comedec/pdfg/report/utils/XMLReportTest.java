/*
 * Builds PDFG reports through the XMLReport singleton in each of its three modes, writes them,
 * checks them against the schema and reads them back with MarshallerUtils. Also checks that a
 * report missing required parts can still be read but fails validation. A third test checks that
 * XML declaring a DTD with an external entity is refused both when it is read and when it is
 * validated.
 */
package net.drarimex.comedec.pdfg.report.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.drarimex.comedec.pdfg.report.LogPDFG;

/**
 * Rapport XML PDFG : preparation dans chaque mode, ecriture, relecture et validation par le schema.
 */
class XMLReportTest {

	@TempDir
	Path dir;

	/**
	 * Used by the mode test: prepare the report, set the directories, add one document and write
	 * it, then validate the written file and read it back.
	 */
	LogPDFG generer(int type) throws Exception {
		XMLReport rapport = XMLReport.getInstance();
		rapport.prepareReport(type);
		rapport.setConfigDirectoriesPdfgGenerated("/pdfg/generes");
		rapport.setConfigDirectoriesPdfgLogs("/pdfg/logs");
		// Only sign-only sets the WSO directories, and the generate-and-sign report is still
		// expected to validate without them.
		if (type == XMLReport.TYPE_SIGN_ONLY) {
			rapport.setConfigDirectoriesWsoOut("/wso/out");
			rapport.setConfigDirectoriesWsoLogs("/wso/logs");
		}
		rapport.addDocument(XMLReport.createDocument("file:/in/acte.xml", null, null, "1234"));
		rapport.generateReport();

		// getReportUrl returns a URL, so its path part is used to open the written file.
		File fichier = new File(rapport.getReportUrl().getPath());
		assertTrue(fichier.getName().startsWith("pdfg.") && fichier.getName().endsWith(".xml"), fichier.getName());
		assertTrue(MarshallerUtils.validateReport(fichier.getPath()));
		return MarshallerUtils.unmarshalReport(fichier);
	}

	@Test
	void rapportDansChaqueMode() throws Exception {
		LogPDFG lu = generer(XMLReport.TYPE_GENERATE_ONLY);
		assertEquals(XMLReport.GENERATEONLY, lu.getConfig().getMode());
		assertEquals("/pdfg/generes", lu.getConfig().getDirectories().getPdfg().getGenerated());
		assertEquals("file:/in/acte.xml", lu.getLog().getDocuments().getDocument().get(0).getUrl());
		// Generate-only reports have no WSO quantities, while the generate-and-sign report below
		// has them with ko at 0.
		assertNull(lu.getLog().getQuantities().getWso());

		lu = generer(XMLReport.TYPE_SIGN_ONLY);
		assertEquals(XMLReport.SIGNONLY, lu.getConfig().getMode());
		assertEquals("/wso/out", lu.getConfig().getDirectories().getWso().getOut());
		// The singleton is prepared again for each mode, and a count of one shows that the
		// document from the generate-only run was not kept.
		assertEquals(1, lu.getLog().getDocuments().getDocument().size());

		lu = generer(XMLReport.TYPE_GENERATE_AND_SIGN);
		assertEquals(XMLReport.GENERATEANDSIGN, lu.getConfig().getMode());
		assertEquals(0, lu.getLog().getQuantities().getWso().getKo());
	}

	@Test
	void rapportHorsSchemaRejete() throws Exception {
		XMLReport rapport = XMLReport.getInstance();
		rapport.prepareReport(XMLReport.TYPE_GENERATE_ONLY);
		// aucun document ni repertoire : le schema exige document, generated et logs
		String fichier = dir.resolve("incomplet.xml").toString();
		MarshallerUtils.marshalReport(rapport.getLogPdfg(), fichier);
		// Unmarshalling does not check the schema, so the incomplete file is still read and its
		// mode comes back.
		assertEquals(XMLReport.GENERATEONLY, MarshallerUtils.unmarshalReport(Files.readAllBytes(Path.of(fichier))).getConfig().getMode());
		assertFalse(MarshallerUtils.validateReport(fichier));
	}

	@Test
	void dtdEtEntiteExterneRefusees() throws Exception {
		Path secret = Files.writeString(dir.resolve("secret.txt"), "SECRET");
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE logPDFG [<!ENTITY xxe SYSTEM \"" + secret.toUri() + "\">]>"
				+ "<logPDFG><config><mode>&xxe;</mode><directories/></config></logPDFG>";
		Path fichier = Files.writeString(dir.resolve("xxe.xml"), xml, StandardCharsets.UTF_8);
		// Both the byte-array form and the File form of unmarshalReport must throw rather than
		// expand the entity, and validateReport must return false for the same file.
		assertThrows(Exception.class, () -> MarshallerUtils.unmarshalReport(xml.getBytes(StandardCharsets.UTF_8)));
		assertThrows(Exception.class, () -> MarshallerUtils.unmarshalReport(fichier.toFile()));
		assertFalse(MarshallerUtils.validateReport(fichier.toString()));
	}
}
