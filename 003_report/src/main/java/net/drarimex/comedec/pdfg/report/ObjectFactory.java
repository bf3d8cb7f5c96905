/*
 * Offers one no-argument method per bound type, each returning a new empty instance. This covers
 * the roots LogPDFG, Config and Log and every nested class. None of the methods sets a field, so
 * callers fill the objects through setters and, for Log.Documents, through the list returned by
 * getDocument.
 */
package net.drarimex.comedec.pdfg.report;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public Log.Documents createLogDocuments() {
		return new Log.Documents();
	}

	public Config.Directories.Pdfg createConfigDirectoriesPdfg() {
		return new Config.Directories.Pdfg();
	}

	public Log.Documents.Document createLogDocumentsDocument() {
		return new Log.Documents.Document();
	}

	public LogPDFG createLogPDFG() {
		return new LogPDFG();
	}

	public Config createConfig() {
		return new Config();
	}

	public Log.Quantities createLogQuantities() {
		return new Log.Quantities();
	}

	public Log.Documents.Document.Status createLogDocumentsDocumentStatus() {
		return new Log.Documents.Document.Status();
	}

	public Log.Documents.Document.Out createLogDocumentsDocumentOut() {
		return new Log.Documents.Document.Out();
	}

	public Log createLog() {
		return new Log();
	}

	public Config.Directories createConfigDirectories() {
		return new Config.Directories();
	}

	public Config.Directories.Wso createConfigDirectoriesWso() {
		return new Config.Directories.Wso();
	}

	public Log.Documents.Document.Status.Pdfg createLogDocumentsDocumentStatusPdfg() {
		return new Log.Documents.Document.Status.Pdfg();
	}

	public Log.Documents.Document.Status.Wso createLogDocumentsDocumentStatusWso() {
		return new Log.Documents.Document.Status.Wso();
	}

	public Log.Quantities.Wso createLogQuantitiesWso() {
		return new Log.Quantities.Wso();
	}

	public Log.Quantities.Pdfg createLogQuantitiesPdfg() {
		return new Log.Quantities.Pdfg();
	}

}
