/*
 * A checked exception whose four constructors pass an optional message and cause straight to
 * Exception, so code that throws it must declare or catch it.
 */
package net.drarimex.comedec.pdfg.report.utils;

public class PDFGXMLReportException extends Exception {
    private static final long serialVersionUID = 4896848880815426103L;

    public PDFGXMLReportException() {
        super();
    }

    public PDFGXMLReportException(String message) {
        super(message);
    }

    public PDFGXMLReportException(Throwable throwable) {
        super(throwable);
    }

    public PDFGXMLReportException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
