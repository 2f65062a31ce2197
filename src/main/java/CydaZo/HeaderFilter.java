package CydaZo;

import java.io.ByteArrayOutputStream;

/**
 * Takes a stream's header bytes off the front of its input, across as many chunks as it takes.
 * This base is for raw deflate, which has no header.
 */
class HeaderFilter
{
	private final ByteArrayOutputStream header   = new ByteArrayOutputStream();
	private boolean                     complete = false;

	public boolean isComplete()
	{
		return complete;
	}

	/**
	 * Takes header bytes from data[offset] up to data[end] and returns where the data after the
	 * header starts; end when the header goes on past this chunk.
	 */
	public int consume(byte[] data, int offset, int end)
	{
		while(!(complete = isWhole(header.toByteArray())) && offset < end)
		{
			header.write(data[offset++]);
		}
		return offset;
	}

	// Whether the bytes so far make the whole header.
	protected boolean isWhole(byte[] header)
	{
		return true;
	}
}
