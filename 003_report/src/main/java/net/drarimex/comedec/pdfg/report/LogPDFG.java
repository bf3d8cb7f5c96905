/*
 * Binds the logPDFG root element, which pairs one Config and one Log in that order. Both are
 * required by the schema but stay null if absent when no schema is used.
 */
package net.drarimex.comedec.pdfg.report;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "config", "log" })
@XmlRootElement(name = "logPDFG")
public class LogPDFG {

	@XmlElement(required = true)
    protected Config config;
	@XmlElement(required = true)
    protected Log log;

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config value) {
        config = value;
    }

	public Log getLog() {
		return log;
	}

	public void setLog(Log value) {
        log = value;
    }

}
