package CydaZo;

import java.security.SecureRandom;

/**
 * Random keys and nonces.
 */
class RandomUtils
{
	private static final SecureRandom random = new SecureRandom();

	static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
