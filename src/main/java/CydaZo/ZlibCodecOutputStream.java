package CydaZo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Adler32;

/**
 * Compresses to zlib: the two header bytes, the deflate data, then the Adler-32 of the input, high
 * byte first.
 */
class ZlibCodecOutputStream extends CodecOutputStream
{
	public ZlibCodecOutputStream(OutputStream stream)
	{
		super(stream);
		checksum = new Adler32();
	}

	@Override
	protected void writeHeader() throws IOException
	{
		out.write(new byte[] {0x78,(byte)0x9c});
	}

	@Override
	protected void writeTrailer() throws IOException
	{
		long value = checksum.getValue();
		for(int i = 3; i >= 0; i--)
		{
			out.write((int)(value >> (8 * i)));
		}
	}
}
