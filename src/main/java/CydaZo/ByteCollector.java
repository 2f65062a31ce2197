package CydaZo;

import java.io.ByteArrayOutputStream;

/**
 * Collects byte arrays one after another.
 */
class ByteCollector extends ByteArrayOutputStream
{
	public void append(byte[] data)
	{
		write(data,0,data.length);
	}
}
