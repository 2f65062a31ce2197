package CydaZo;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * Decompresses the data of a gzip stream and checks its trailer: the CRC-32 and the length of the
 * output, low byte first.
 */
class GzipCodecInputStream extends CodecInputStream
{
	public GzipCodecInputStream(InputStream stream) throws IOException
	{
		super(stream);
		checksum = new CRC32();
	}

	@Override
	protected int trailerSize()
	{
		return 8;
	}

	@Override
	protected void checkTrailer(byte[] trailer) throws IOException
	{
		long crc = 0, length = 0;
		for(int i = 3; i >= 0; i--)
		{
			crc    = crc << 8 | (trailer[i] & 0xFF);
			length = length << 8 | (trailer[i + 4] & 0xFF);
		}
		if(crc != checksum.getValue() || length != (total & 0xFFFFFFFFL))
		{
			throw new ZipException("Corrupt gzip trailer");
		}
	}
}
