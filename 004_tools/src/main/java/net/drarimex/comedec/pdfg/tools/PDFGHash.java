package net.drarimex.comedec.pdfg.tools;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Calcul d'empreintes de flux.
 */
public class PDFGHash
{
	private PDFGHash()
	{
	}

	/**
	 * Lit le flux jusqu'a la fin par blocs de bufferSize octets, le ferme et rend son empreinte.
	 */
	public static byte[] getSha256(final MessageDigest hashSum, final InputStream inputStream, final int bufferSize) throws IOException
	{
		try (InputStream is = inputStream)
		{
			final byte[] buffer = new byte[bufferSize];
			int n;
			while ((n = is.read(buffer)) > 0)
			{
				hashSum.update(buffer, 0, n);
			}
		}
		return hashSum.digest();
	}

	/**
	 * @return les octets en hexadecimal minuscule, deux caracteres par octet
	 */
	public static String byteToHexString(final byte[] bytes)
	{
		final StringBuilder sb = new StringBuilder();
		for (final byte b : bytes)
		{
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
