/*
 * Binds the log element of a report. It holds a Quantities block with in, ok and ko counts for
 * Pdfg and Wso, and a Documents block with one Document per entry. Each Document carries a url,
 * per-stage Status codes with details, an Out pair of pdf and crc strings, and an optional crc.
 * JAXB fills the fields directly through field access. Callers read or build the tree through the
 * getters and setters, and add documents by changing the list that Documents.getDocument returns,
 * since that list has no setter.
 */
package net.drarimex.comedec.pdfg.report;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "quantities", "documents" })
@XmlRootElement(name = "log")
public class Log {

	// The schema treats both quantities and documents as required. Without a schema on the
	// unmarshaller, a missing one is left null.
	@XmlElement(required = true)
    protected Log.Quantities quantities;
    @XmlElement(required = true)
    protected Log.Documents documents;

	public Log.Quantities getQuantities() {
		return quantities;
	}

	public void setQuantities(Log.Quantities value) {
        quantities = value;
    }

	public Log.Documents getDocuments() {
		return documents;
	}

	public void setDocuments(Log.Documents value) {
        documents = value;
    }

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "document" })
	public static class Documents {

		// Holds the repeated document elements in document order. There is no setter, so JAXB and
		// callers both fill this same list.
		@XmlElement(required = true)
		protected List<Log.Documents.Document> document;

		public List<Log.Documents.Document> getDocument() {
			// Creates the list on first access, so a documents element with no children gives an
			// empty list rather than null. The returned object is the field itself, so adding to
			// it changes what gets marshalled.
			if (document == null) {
                document = new ArrayList<Log.Documents.Document>();
            }
			return this.document;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "url", "status", "out", "crc" })
		public static class Document {

			@XmlElement(required = true)
			protected String url;
			@XmlElement(required = true)
			protected Log.Documents.Document.Status status;
			@XmlElement(required = true)
			protected Log.Documents.Document.Out out;
			// A document-level crc, separate from the crc inside Out. It is not required and may
			// stay null.
			protected String crc;

			public String getUrl() {
				return url;
			}

			public void setUrl(String value) {
                url = value;
            }

			public Log.Documents.Document.Status getStatus() {
				return status;
			}

			public void setStatus(Log.Documents.Document.Status value) {
                status = value;
            }

			public Log.Documents.Document.Out getOut() {
				return out;
			}

			public void setOut(Log.Documents.Document.Out value) {
                out = value;
            }

			public String getCrc() {
				return crc;
			}

			public void setCrc(String value) {
                crc = value;
            }

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "pdf", "crc" })
			public static class Out {

				// Neither pdf nor crc is required, so either may be null.
				protected String pdf;
				protected String crc;

				public String getPdf() {
					return pdf;
				}

				public void setPdf(String value) {
                    pdf = value;
                }

				public String getCrc() {
					return crc;
				}

				public void setCrc(String value) {
                    crc = value;
                }

			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "pdfg", "wso" })
			public static class Status {

				// Both stage entries are optional, so a Status may carry only one of them, or
				// neither.
				protected Log.Documents.Document.Status.Pdfg pdfg;
				protected Log.Documents.Document.Status.Wso wso;

				public Log.Documents.Document.Status.Pdfg getPdfg() {
					return pdfg;
				}

				public void setPdfg(Log.Documents.Document.Status.Pdfg value) {
                    pdfg = value;
                }

				public Log.Documents.Document.Status.Wso getWso() {
					return wso;
				}

				public void setWso(Log.Documents.Document.Status.Wso value) {
                    wso = value;
                }

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = { "status", "statusDetail" })
				public static class Pdfg {

					// The schema type unsignedShort allows 0 to 65535, held here in an int. If the
					// element is absent, the primitive keeps its default 0, so a status of 0
					// cannot be told apart from a missing one.
					@XmlSchemaType(name = "unsignedShort")
					protected int status;
                    @XmlElement(required = true)
					protected String statusDetail;

					public int getStatus() {
						return status;
					}

					public void setStatus(int value) {
                        status = value;
                    }

					public String getStatusDetail() {
						return statusDetail;
					}

					public void setStatusDetail(String value) {
                        statusDetail = value;
                    }

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = { "status", "statusDetail" })
				public static class Wso {

					// The same range and default-zero rule apply as for the Pdfg status above.
					@XmlSchemaType(name = "unsignedShort")
					protected int status;
                    @XmlElement(required = true)
					protected String statusDetail;

					public int getStatus() {
						return status;
					}

					public void setStatus(int value) {
                        status = value;
                    }

					public String getStatusDetail() {
						return statusDetail;
					}

					public void setStatusDetail(String value) {
                        statusDetail = value;
                    }

				}

			}

		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "pdfg", "wso" })
	public static class Quantities {

		// The pdfg counts are required by the schema, while the wso counts are optional and may be
		// null.
		@XmlElement(required = true)
		protected Log.Quantities.Pdfg pdfg;
		protected Log.Quantities.Wso wso;

		public Log.Quantities.Pdfg getPdfg() {
			return pdfg;
		}

		public void setPdfg(Log.Quantities.Pdfg value) {
            pdfg = value;
        }

		public Log.Quantities.Wso getWso() {
			return wso;
		}

		public void setWso(Log.Quantities.Wso value) {
            wso = value;
        }

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "in", "ok", "ko" })
		public static class Pdfg {

			// Each count is an unsignedShort from 0 to 65535. The setters accept any int, so a
			// value such as -1 or 70000 is stored as given and falls outside that schema range.
			@XmlSchemaType(name = "unsignedShort")
			protected int in;
			@XmlSchemaType(name = "unsignedShort")
			protected int ok;
			@XmlSchemaType(name = "unsignedShort")
			protected int ko;

			public int getIn() {
				return in;
			}

			public void setIn(int value) {
                in = value;
            }

			public int getOk() {
				return ok;
			}

			public void setOk(int value) {
                ok = value;
            }

			public int getKo() {
				return ko;
			}

			public void setKo(int value) {
                ko = value;
            }

		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "in", "ok", "ko" })
		public static class Wso {

			// The same rules apply as for the Pdfg counts, and the whole Wso block may also be
			// absent.
			@XmlSchemaType(name = "unsignedShort")
			protected int in;
			@XmlSchemaType(name = "unsignedShort")
			protected int ok;
			@XmlSchemaType(name = "unsignedShort")
			protected int ko;

			public int getIn() {
				return in;
			}

			public void setIn(int value) {
                in = value;
            }

			public int getOk() {
				return ok;
			}

			public void setOk(int value) {
                ok = value;
            }

            public int getKo() {
                return ko;
            }

            public void setKo(int value) {
                ko = value;
            }

		}

	}

}
