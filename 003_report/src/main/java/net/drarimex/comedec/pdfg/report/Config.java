/*
 * Binds the config element of a report to Java objects with JAXB. It holds a mode string and a
 * Directories block with two optional groups of string values: Pdfg (generated, logs, configWSO)
 * and Wso (out, logs). Field access means JAXB reads and writes the fields directly, so the
 * getters and setters serve only Java callers and do no checking.
 */
package net.drarimex.comedec.pdfg.report;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "mode", "directories" })
@XmlRootElement(name = "config")
public class Config {

	// required = true marks the element as mandatory in the schema view. Without a schema set on
	// the unmarshaller, a missing element just leaves the field null.
	@XmlElement(required = true)
	protected String mode;
	@XmlElement(required = true)
	protected Config.Directories directories;

	public String getMode() {
		return mode;
	}

	public void setMode(String value) {
        mode = value;
    }

	public Config.Directories getDirectories() {
		return directories;
	}

	public void setDirectories(Config.Directories value) {
        directories = value;
    }

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "pdfg", "wso" })
	public static class Directories {

		// Neither group is marked required, so either one may be null after unmarshalling.
		protected Config.Directories.Pdfg pdfg;
		protected Config.Directories.Wso wso;

		public Config.Directories.Pdfg getPdfg() {
			return pdfg;
		}

		public void setPdfg(Config.Directories.Pdfg value) {
            pdfg = value;
        }

		public Config.Directories.Wso getWso() {
			return wso;
		}

		public void setWso(Config.Directories.Wso value) {
            wso = value;
        }

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "generated", "logs", "configWSO" })
		public static class Pdfg {

			@XmlElement(required = true)
			protected String generated;
			@XmlElement(required = true)
			protected String logs;
			// Unlike generated and logs, configWSO is optional and may stay null.
			protected String configWSO;

			public String getGenerated() {
				return generated;
			}

			public void setGenerated(String value) {
                generated = value;
            }

			public String getLogs() {
				return logs;
			}

			public void setLogs(String value) {
                logs = value;
            }

			public String getConfigWSO() {
				return configWSO;
			}

			public void setConfigWSO(String value) {
                configWSO = value;
            }

		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "out", "logs" })
		public static class Wso {

			@XmlElement(required = true)
			protected String out;
			@XmlElement(required = true)
			protected String logs;

			public String getOut() {
				return out;
			}

			public void setOut(String value) {
                out = value;
            }

			public String getLogs() {
				return logs;
			}

			public void setLogs(String value) {
                logs = value;
            }

		}

	}

}
