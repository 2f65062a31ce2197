package CydaZo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Compresses to gzip: a header without name or time, the deflate data, then the CRC-32 and the
 * length of the input, low byte first.
 */
class GzipCodecOutputStream extends CodecOutputStream
{
	public GzipCodecOutputStream(OutputStream stream)
	{
		super(stream);
		checksum = new CRC32();
	}

	@Override
	protected void writeHeader() throws IOException
	{
		out.write(new byte[] {0x1f,(byte)0x8b,8,0,0,0,0,0,0,(byte)0xff});
	}

	@Override
	protected void writeTrailer() throws IOException
	{
		long[] values = {checksum.getValue(),total};
		for(long value : values)
		{
			for(int i = 0; i < 4; i++)
			{
				out.write((int)(value >> (8 * i)));
			}
		}
	}
}
