package CydaZo;

import java.util.Arrays;

/**
 * Growable byte array.
 */
class ByteStore
{
	private byte[] data = new byte[256];
	private int size;

	public void clear()
	{
		size = 0;
	}

	public int size()
	{
		return size;
	}

	/** Adds the byte b count times. */
	public void add(int b, int count)
	{
		ensure(size + count);
		Arrays.fill(data, size, size + count, (byte) b);
		size += count;
	}

	/** Adds buffer[start] up to (not including) buffer[end]. */
	public void append(byte[] buffer, int start, int end)
	{
		ensure(size + end - start);
		System.arraycopy(buffer, start, data, size, end - start);
		size += end - start;
	}

	public byte byteAt(int index)
	{
		return data[index];
	}

	/** The backing array; only the first size() bytes are content. */
	public byte[] bytes()
	{
		return data;
	}

	private void ensure(int capacity)
	{
		if (capacity > data.length)
			data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
	}
}
