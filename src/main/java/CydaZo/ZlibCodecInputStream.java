package CydaZo;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;
import java.util.zip.ZipException;

/**
 * Decompresses the data of a zlib stream and checks the Adler-32 trailer, unless tolerant.
 */
class ZlibCodecInputStream extends CodecInputStream
{
	private boolean tolerant = false;

	public ZlibCodecInputStream(InputStream stream, boolean noWrap) throws IOException
	{
		super(stream);
		this.noWrap = noWrap;
		checksum    = new Adler32();
	}

	public void setTolerant(boolean value)
	{
		tolerant = value;
	}

	@Override
	protected int trailerSize()
	{
		return 4;
	}

	@Override
	protected void checkTrailer(byte[] trailer) throws IOException
	{
		long value = 0;
		for(int i = 0; i < 4; i++)
		{
			value = value << 8 | (trailer[i] & 0xFF);
		}
		if(!tolerant && value != checksum.getValue())
		{
			throw new ZipException("Corrupt zlib checksum");
		}
	}
}
