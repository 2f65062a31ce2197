package CydaZo;

import java.io.InputStream;
import java.util.Arrays;

/**
 * An input stream over bytes appended to it as they arrive. When it has nothing left, read
 * returns -1; later appends can be read again.
 */
class ByteQueueInputStream extends InputStream
{
	private byte[] data     = new byte[0];
	private int    position = 0;
	private int    count    = 0;

	public void append(byte[] bytes)
	{
		appendRange(bytes,0,bytes.length);
	}

	// Appends bytes[from] up to, not including, bytes[to].
	public void appendRange(byte[] bytes, int from, int to)
	{
		if(count + to - from > data.length)
		{
			data = Arrays.copyOf(data,Math.max(2 * data.length,count + to - from));
		}
		System.arraycopy(bytes,from,data,count,to - from);
		count += to - from;
	}

	// Frees the bytes already read.
	public void compact()
	{
		data     = Arrays.copyOfRange(data,position,count);
		count   -= position;
		position = 0;
	}

	@Override
	public int read()
	{
		return position < count ? data[position++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length)
	{
		if(position == count)
		{
			return length == 0 ? 0 : -1;
		}
		length = Math.min(length,count - position);
		System.arraycopy(data,position,buffer,offset,length);
		position += length;
		return length;
	}

	@Override
	public int available()
	{
		return count - position;
	}

	// Drops all bytes, read or not.
	@Override
	public void close()
	{
		data     = new byte[0];
		position = 0;
		count    = 0;
	}
}
