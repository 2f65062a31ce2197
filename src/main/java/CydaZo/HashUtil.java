package CydaZo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lowercase hex text.
 */
class HashUtil
{
	/** The digest of the bytes; names such as "SHA1" and "SHA256" are read as SHA-1 and SHA-256. */
	public static String digest(String algorithm, byte[] data)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm.replaceFirst("^SHA(\\d)", "SHA-$1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalArgumentException("Unknown digest algorithm: " + algorithm, e);
		}
	}
}
