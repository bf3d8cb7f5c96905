/*
 * Reads and writes LogPDFG report XML with JAXB. Each read takes a StAX reader from the shared
 * factory xif, then an Unmarshaller from a context returned by getJAXBContext. That method builds
 * one JAXBContext per class name on first use and keeps it in jaxbContextCache. The
 * unmarshalReport overloads let exceptions reach the caller. validateReport instead catches them
 * and prints them to standard error; marshalReport prints them and rethrows them as
 * PDFGXMLReportException.
 */
package net.drarimex.comedec.pdfg.report.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.drarimex.comedec.pdfg.report.LogPDFG;
import net.drarimex.tes.common.security.SecureXMLInputFactory;

public class MarshallerUtils {

    /**
     * Keyed by class name and written only inside the synchronized safeJAXBContextInitialization.
     * Entries are never removed.
     */
    private static Map<String, JAXBContext> jaxbContextCache = new ConcurrentHashMap<String, JAXBContext>();
    /**
     * A single factory shared by every read in this class.
     */
    private static XMLInputFactory xif = SecureXMLInputFactory.newFactory();

    public static XMLStreamReader convertByteToXmlStreamReader(byte[] byteLu) throws Exception {
    	// Arrays.copyOf gives the parser its own copy, so later changes to byteLu do not affect
    	// parsing. A null array throws NullPointerException.
    	return xif.createXMLStreamReader(new ByteArrayInputStream(Arrays.copyOf(byteLu, byteLu.length)));
    }

    public static LogPDFG unmarshalReport(byte[] byteLu)
            throws Exception {


        JAXBContext jaxbContext = null;
        Unmarshaller unmarshaller = null;
        LogPDFG reponse = null;
        XMLStreamReader xsr;

        jaxbContext = getJAXBContext(LogPDFG.class);

        // A new Unmarshaller is made per call, because Unmarshaller instances are not thread-safe
        // while the cached context is shared.
        unmarshaller = jaxbContext.createUnmarshaller();


        xsr = convertByteToXmlStreamReader(byteLu);
        // Config and Log are root elements too, so a document whose root is config or log
        // unmarshals to that class, and this cast then throws ClassCastException.
        reponse = (LogPDFG) unmarshaller.unmarshal(xsr);
        return reponse;
    }

    
    public static LogPDFG unmarshalReport(ByteArrayInputStream byteArrayInputStream)
            throws Exception {


        JAXBContext jaxbContext = null;
        Unmarshaller unmarshaller = null;
        LogPDFG reponse = null;
        XMLStreamReader xsr;

        jaxbContext = getJAXBContext(LogPDFG.class);

        unmarshaller = jaxbContext.createUnmarshaller();


        // Only the reader is closed here. Closing an XMLStreamReader does not close the stream
        // beneath it, so the stream stays with the caller.
        xsr = xif.createXMLStreamReader(byteArrayInputStream);
        reponse = (LogPDFG) unmarshaller.unmarshal(xsr);
        xsr.close();
        return reponse;
    }

    public static LogPDFG unmarshalReport(File file)
            throws Exception {


        JAXBContext jaxbContext = null;
        Unmarshaller unmarshaller = null;
        LogPDFG reponse = null;
        XMLStreamReader xsr;

        jaxbContext = getJAXBContext(LogPDFG.class);

        unmarshaller = jaxbContext.createUnmarshaller();

        // try-with-resources closes the file even when unmarshal throws, and the exception still
        // reaches the caller.
        try (FileInputStream fis = new FileInputStream(file)) {
            xsr = xif.createXMLStreamReader(fis);
            reponse = (LogPDFG) unmarshaller.unmarshal(xsr);
            xsr.close();
        }
        return reponse;
    }

    public static boolean validateReport(String nomFichier) {
        JAXBContext jc;
        Unmarshaller unmarshaller;
        SchemaFactory sf;
        Schema schema;
        XMLStreamReader xsr;

        LogPDFG xml = null;
        boolean validateOK = false;

        try {

            jc = getJAXBContext(LogPDFG.class);
            unmarshaller = jc.createUnmarshaller();
            sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // The schema is found on the classpath under the name in UtilsConstantes.XSD_CONFIG
            // and is rebuilt on every call.
            schema = sf.newSchema(MarshallerUtils.class.getClassLoader().getResource(UtilsConstantes.XSD_CONFIG));
            // With a schema set, a document that breaks it makes unmarshal throw, and the catch
            // below turns that into false.
            unmarshaller.setSchema(schema);

            try (FileInputStream fis = new FileInputStream(new File(nomFichier))) {
                xsr = xif.createXMLStreamReader(fis);
                xml = (LogPDFG) unmarshaller.unmarshal(xsr);
                xsr.close();
                
                if (xml != null) {
                    validateOK = true;
                }
            }
        } catch (Exception e) {
            System.err.println("[validateConfig] Erreur unmarchal/validate fichier configuration : " + e.getMessage());
            e.printStackTrace();
        }
        return validateOK;

    }


    public static void marshalReport(LogPDFG xml, String file) throws PDFGXMLReportException {
        JAXBContext jaxbContext = null;
        Marshaller marshaller = null;

        // The file is opened, and so created or truncated, before marshalling starts, so a later
        // failure can leave it empty or partly written.
        try (FileOutputStream fileOutput = new FileOutputStream(file)) {
            jaxbContext = getJAXBContext(LogPDFG.class);
            marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(xml, fileOutput);
        } catch (Exception e) {
            System.err.println("[marshalReport] Erreur marchal report : " + e.getMessage());
            e.printStackTrace();
            throw new PDFGXMLReportException("Erreur marchal report " + file, e);
        }
    }

    /**
     * This is the lock-free fast path, returning a cached context when one exists and otherwise
     * falling back to the synchronized builder. A null class gives null.
     */
    @SuppressWarnings("unchecked")
    private static JAXBContext getJAXBContext(final Class clazz) throws JAXBException {
        if (clazz == null) {
            return null;
        }

        JAXBContext jaxbCtx = jaxbContextCache.get(clazz.getName());

        return jaxbCtx != null ? jaxbCtx : safeJAXBContextInitialization(clazz);
    }


    /**
     * Checks the cache again under the class lock, so two threads that miss at the same moment
     * still create only one context per class name.
     */
    private static synchronized JAXBContext safeJAXBContextInitialization(final Class clazz) throws JAXBException {
        if (clazz == null) {
            return null;
        }

        JAXBContext jaxbCtx = jaxbContextCache.get(clazz.getName());

        if (jaxbCtx != null) {
            return jaxbCtx;
        }

        jaxbCtx = JAXBContext.newInstance(clazz);
        jaxbContextCache.put(clazz.getName(), jaxbCtx);

        return jaxbCtx;
    }

}
