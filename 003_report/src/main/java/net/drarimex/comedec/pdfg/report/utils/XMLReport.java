/*
 * Builds an XML run report for PDF generation and signing, then writes it to a temporary file. One
 * lazily created instance holds a LogPDFG tree. prepareReport must run first, since it builds that
 * tree for a chosen mode. The setters and addDocument then fill the tree in place. generateReport
 * names the report, creates the temp file, records its URL and marshals the tree into it.
 */
package net.drarimex.comedec.pdfg.report.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

import net.drarimex.comedec.pdfg.report.Config;
import net.drarimex.comedec.pdfg.report.Log;
import net.drarimex.comedec.pdfg.report.LogPDFG;
import net.drarimex.comedec.pdfg.tools.PDFGDate;
import net.drarimex.comedec.pdfg.tools.PDFGFile;
import net.drarimex.comedec.pdfg.tools.PDFGFileException;
import net.drarimex.comedec.pdfg.tools.TypeFileEnum;

public class XMLReport {

  /** Instance unique, creee a la demande */
  private static XMLReport instance    = null;

  /**
   * URL of the temp file made by the latest generateReport call; null before the first call.
   */
  private URL              reportUrl   = null;
  /**
   * Report tree being filled; null until prepareReport handles a known type, so addDocument and
   * the setters throw NullPointerException before that.
   */
  private LogPDFG          logPDFG     = null;
  /**
   * Set by generateReportFileName, shaped like "PDFG.<date>.XML".
   */
  private String           reportFileName = null;

  /**
   * Report types accepted by prepareReport; any other value leaves the current tree untouched.
   */
  public final static int  TYPE_GENERATE_ONLY = 1;
  public final static int  TYPE_SIGN_ONLY = 2;
  public final static int  TYPE_GENERATE_AND_SIGN = 3;
  
  /**
   * Mode strings written into the Config node, one per report type.
   */
  public final static String GENERATEONLY = "generateOnly";
  public final static String SIGNONLY = "signOnly";
  public final static String GENERATEANDSIGN = "generateAndSign";

  /** Point d'acces pour l'instance unique du singleton */
  public static synchronized XMLReport getInstance() {
    // The method is synchronized, so concurrent first callers cannot create two instances; later
    // calls return the same object.
    if (instance == null) {
      instance = new XMLReport();
    }
    return instance;
  }

  public LogPDFG getLogPdfg() {
    return this.logPDFG;
  }

  public void prepareReport(int reportType) {
    // Directories
    Config logPDFGConfig;
    Config.Directories configDirectories;
    Config.Directories.Pdfg configDirectoriesPDF;
    Config.Directories.Wso configDirectoriesWSO;
    Log.Documents logDocuments;
    Log logLog;

    Log.Quantities logQuantities;
    Log.Quantities.Pdfg logQuantitiesPDF;
    Log.Quantities.Wso logQuantitiesWSO;

    // Every known case builds a fresh tree with all counters at zero, discarding the previous tree
    // and any documents already added to it.
    switch (reportType) {
      // Generate-only creates just the Pdfg directory node and Pdfg counters.
      case TYPE_GENERATE_ONLY:
        // configurations
        configDirectories = new Config.Directories();
        configDirectoriesPDF = new Config.Directories.Pdfg();
        configDirectories.setPdfg(configDirectoriesPDF);

        // quantities
        logQuantitiesPDF = new Log.Quantities.Pdfg();
        logQuantitiesPDF.setIn(0);
        logQuantitiesPDF.setOk(0);
        logQuantitiesPDF.setKo(0);

        logPDFGConfig = new Config();
        logPDFGConfig.setMode(GENERATEONLY);
        logPDFGConfig.setDirectories(configDirectories);

        logDocuments = new Log.Documents();

        logLog = new Log();
        logLog.setDocuments(logDocuments);

        logQuantities = new Log.Quantities();
        logQuantities.setPdfg(logQuantitiesPDF);
        logLog.setQuantities(logQuantities);

        this.logPDFG = new LogPDFG();
        this.logPDFG.setConfig(logPDFGConfig);
        this.logPDFG.setLog(logLog);

        break;
      // Sign-only is the only branch that creates a Wso directory node, which
      // setConfigDirectoriesWsoOut and setConfigDirectoriesWsoLogs dereference.
      case TYPE_SIGN_ONLY:
        // configurations
        configDirectoriesWSO = new Config.Directories.Wso();
        configDirectoriesPDF = new Config.Directories.Pdfg();
        configDirectories = new Config.Directories();
        configDirectories.setWso(configDirectoriesWSO);
        configDirectories.setPdfg(configDirectoriesPDF);

        logPDFGConfig = new Config();
        logPDFGConfig.setMode(SIGNONLY);
        logPDFGConfig.setDirectories(configDirectories);

        // quantities
        logQuantitiesPDF = new Log.Quantities.Pdfg();
        logQuantitiesPDF.setIn(0);
        logQuantitiesPDF.setOk(0);
        logQuantitiesPDF.setKo(0);
        logQuantitiesWSO = new Log.Quantities.Wso();
        logQuantitiesWSO.setIn(0);
        logQuantitiesWSO.setOk(0);
        logQuantitiesWSO.setKo(0);

        logDocuments = new Log.Documents();

        logLog = new Log();
        logLog.setDocuments(logDocuments);
        logQuantities = new Log.Quantities();
        logQuantities.setPdfg(logQuantitiesPDF);
        logQuantities.setWso(logQuantitiesWSO);
        logLog.setQuantities(logQuantities);

        this.logPDFG = new LogPDFG();
        this.logPDFG.setConfig(logPDFGConfig);
        this.logPDFG.setLog(logLog);
        
        break;
      // Generate-and-sign keeps both counter groups but creates only the Pdfg directory node.
      case TYPE_GENERATE_AND_SIGN:
        // configurations
        configDirectories = new Config.Directories();
        configDirectoriesPDF = new Config.Directories.Pdfg();
        configDirectories.setPdfg(configDirectoriesPDF);

        // quantities
        logQuantitiesPDF = new Log.Quantities.Pdfg();
        logQuantitiesPDF.setIn(0);
        logQuantitiesPDF.setOk(0);
        logQuantitiesPDF.setKo(0);
        logQuantitiesWSO = new Log.Quantities.Wso();
        logQuantitiesWSO.setIn(0);
        logQuantitiesWSO.setOk(0);
        logQuantitiesWSO.setKo(0);

        // logs
        logPDFGConfig = new Config();
        logPDFGConfig.setMode(GENERATEANDSIGN);
        logPDFGConfig.setDirectories(configDirectories);

        logDocuments = new Log.Documents();

        logLog = new Log();
        logLog.setDocuments(logDocuments);

        logQuantities = new Log.Quantities();
        logQuantities.setPdfg(logQuantitiesPDF);
        logQuantities.setWso(logQuantitiesWSO);
        logLog.setQuantities(logQuantities);

        this.logPDFG = new LogPDFG();
        this.logPDFG.setConfig(logPDFGConfig);
        this.logPDFG.setLog(logLog);

        break;
      default:
    }
  }

  public URL getReportUrl() {
    return this.reportUrl;
  }

  private void generateReportFileName() {
    StringBuilder tmp = new StringBuilder();
    tmp.append("PDFG.");
    // The current time is formatted with the XML date pattern, so the name changes with each call.
    tmp.append(PDFGDate.formatDate(new Date(), PDFGDate.PatternFormatDateEnum.DATE_PATTERN_XML));
    tmp.append(".");
    // name() yields the upper-case constant name, so the built name ends in ".XML".
    tmp.append(TypeFileEnum.XML.name());
    this.reportFileName = tmp.toString();

    System.out.println("---- Nom du rapport [" + this.reportFileName + "]");
  }

  public void generateReport() throws PDFGFileException, PDFGXMLReportException {
    // Creation du nom du ficher de rapport
    generateReportFileName();

    // Le rapport est ecrit dans un fichier temporaire supprime a l'arret de la JVM
    File file = null;
    try {
      // The name is lower-cased and its trailing "xml" removed to form the prefix; createTempFile
      // then adds a unique part and ".xml", giving for example "pdfg.<date>.12345.xml".
      // Lower-casing also applies to the date text.
      file = File.createTempFile(reportFileName.toLowerCase().replaceFirst("xml$", ""), ".xml");
    } catch (IOException e) {
      throw new PDFGFileException("Erreur lors de la recuperation du fichier de rapport dans un fichier temporaire", e);
    }
    // The report only outlives the process if it is copied before the JVM exits.
    file.deleteOnExit();
    // reportUrl must be set before marshall, which reads its path.
    this.reportUrl = PDFGFile.buildFileURL(file.getPath());
    System.out.println("---- URL du rapport [" + this.reportUrl + "]");

    // Marshals the tree as it stands now; later changes reach the file only through another
    // generateReport call, which creates a new file.
    marshall();
  }

  private void marshall() throws PDFGXMLReportException {
    // Writes to the path part of the stored URL rather than the File object.
    MarshallerUtils.marshalReport(this.logPDFG, this.reportUrl.getPath());
  }

  public void addDocument(Log.Documents.Document document) {
    // Appends to the live document list of the current tree; duplicates are kept, and the list is
    // lost when prepareReport runs again.
    Log.Documents logDoc = this.logPDFG.getLog().getDocuments();
    logDoc.getDocument().add(document);
  }

  /**
   * The Pdfg directory node exists in all three modes, so the Pdfg setters work after any known
   * prepareReport type.
   */
  public void setConfigDirectoriesPdfgGenerated(String generated) {
    this.logPDFG.getConfig().getDirectories().getPdfg().setGenerated(generated);
  }

  public void setConfigDirectoriesPdfgConfigWSO(String configWSO) {
    this.logPDFG.getConfig().getDirectories().getPdfg().setConfigWSO(configWSO);
  }

  public void setConfigDirectoriesWsoOut(String out) {
    this.logPDFG.getConfig().getDirectories().getWso().setOut(out);
  }

  public void setConfigDirectoriesWsoLogs(String logs) {
    this.logPDFG.getConfig().getDirectories().getWso().setLogs(logs);
  }

  public void setConfigDirectoriesPdfgLogs(String logs) {
    this.logPDFG.getConfig().getDirectories().getPdfg().setLogs(logs);
  }

  /**
   * Static factory that turns null arguments into defaults: empty url and crc, a Pdfg status of 0
   * with an empty detail, and an Out with empty crc and pdf. Non-null status or out objects are
   * attached as given.
   */
  public static Log.Documents.Document createDocument(String url, Log.Documents.Document.Status status, Log.Documents.Document.Out out, String crc) {
    Log.Documents.Document document = new Log.Documents.Document();
    if (url == null) {
      url = "";
    }
    document.setUrl(url);
    if (status == null) {
      status = new Log.Documents.Document.Status();
      Log.Documents.Document.Status.Pdfg pdfg = new Log.Documents.Document.Status.Pdfg();
      pdfg.setStatus(0);
      pdfg.setStatusDetail("");
      status.setPdfg(pdfg);
    }
    document.setStatus(status);
    if (out == null) {
      out = new Log.Documents.Document.Out();
      out.setCrc("");
      out.setPdf("");
    }
    document.setOut(out);
    if (crc == null) {
      crc = "";
    }
    document.setCrc(crc);
    return document;
  }

}
