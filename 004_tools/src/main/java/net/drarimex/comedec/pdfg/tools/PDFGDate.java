package net.drarimex.comedec.pdfg.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mise en forme des dates.
 */
public class PDFGDate
{
	/**
	 * Formats de date; DATE_PATTERN_XML sert au nom des rapports XML.
	 */
	public enum PatternFormatDateEnum
	{
		DATE_PATTERN_XML("yyyyMMddHHmmss");

		private final String pattern;

		PatternFormatDateEnum(final String pattern)
		{
			this.pattern = pattern;
		}

		public String getPattern()
		{
			return pattern;
		}
	}

	private PDFGDate()
	{
	}

	public static String formatDate(final Date date, final PatternFormatDateEnum pattern)
	{
		return new SimpleDateFormat(pattern.getPattern()).format(date);
	}
}
