/*
 * Holds the schema resource name, read once from UtilsProperties when the class loads.
 */
package net.drarimex.comedec.pdfg.report.utils;

public class UtilsConstantes {
	
    public static final String  XSD_CONFIG                 = UtilsProperties.getProperty("XSD_CONFIG");

	private UtilsConstantes () {
		super ();
	}	
}
