package net.drarimex.comedec.pdfg.tools;

/**
 * Protocoles de destination acceptes pour l'envoi de fichiers, par code (protocole de l'url en majuscules).
 */
public enum ProtocolEnum
{
	FILE("FILE"), HTTP("HTTP"), WEBTRUST("HTTPS");

	private final String code;

	ProtocolEnum(final String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * @param code code du protocole, par exemple "HTTPS"
	 * @return le protocole de ce code, ou null s'il n'est pas supporte
	 */
	public static ProtocolEnum findProtocolByCode(final String code)
	{
		for (final ProtocolEnum protocol : values())
		{
			if (protocol.code.equals(code))
			{
				return protocol;
			}
		}
		return null;
	}
}
