/*
 * Reads the report settings from pdfg-report.properties on the classpath, loaded once when the
 * class loads. A missing key gives null.
 */
package net.drarimex.comedec.pdfg.report.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UtilsProperties {

    private static final String FICHIER_PROPERTIES = "pdfg-report.properties";

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream is = UtilsProperties.class.getClassLoader().getResourceAsStream(FICHIER_PROPERTIES)) {
            if (is == null) {
                throw new IllegalStateException("Fichier " + FICHIER_PROPERTIES + " introuvable dans le classpath");
            }
            PROPERTIES.load(is);
        } catch (IOException e) {
            throw new IllegalStateException("Lecture impossible du fichier " + FICHIER_PROPERTIES, e);
        }
    }

    private UtilsProperties() {
        super();
    }

    public static String getProperty(String key) {
        return PROPERTIES.getProperty(key);
    }
}
