package CydaZo;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Reads DER elements in order, stepping into constructed ones and out again.
 */
class Asn1Reader
{
	private final byte[] bytes;
	private int position;
	// End offsets of the elements entered, innermost first.
	private final ArrayDeque<Integer> ends = new ArrayDeque<Integer>();

	public Asn1Reader(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public void enterTag(int tag)
	{
		int[] header = expect(tag);
		ends.push(header[1] + header[2]);
		position = header[1];
	}

	/** Leaves the element last entered, skipping what was not read of it. */
	public void exitTag()
	{
		position = ends.pop();
	}

	public void enterSequence()
	{
		enterTag(0x30);
	}

	public void exitSequence()
	{
		exitTag();
	}

	public boolean hasMore()
	{
		return position < (ends.isEmpty() ? bytes.length : ends.peek());
	}

	public int readInt()
	{
		return new BigInteger(read(2)).intValue();
	}

	public byte[] readOctets()
	{
		return read(4);
	}

	private byte[] read(int tag)
	{
		int[] header = expect(tag);
		position = header[1] + header[2];
		return Arrays.copyOfRange(bytes, header[1], position);
	}

	private int[] expect(int tag)
	{
		int[] header = Asn1Value.header(bytes, position);
		if (header == null || header[0] != tag || header[1] + header[2] > bytes.length)
			throw new IllegalArgumentException("Expected a whole element of tag " + tag + " at offset " + position);
		return header;
	}
}
