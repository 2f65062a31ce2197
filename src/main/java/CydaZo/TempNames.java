package CydaZo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Prefixes for temporary file names.
 */
class TempNames
{
	private static final AtomicInteger counter = new AtomicInteger();

	public static String next()
	{
		return "buf" + counter.incrementAndGet() + "_";
	}
}
