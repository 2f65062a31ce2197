package CydaZo;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Decompresses raw deflate through the JDK's Inflater; headers are taken off before by a
 * HeaderFilter. The gzip and zlib forms read and check their trailer after the data, unless noWrap
 * is set. Non-blocking, a read returns 0 when the source has nothing more yet.
 */
class CodecInputStream extends InputStream
{
	protected Checksum              checksum    = null;
	protected long                  total       = 0;
	protected boolean               noWrap      = false;
	private final InputStream       source;
	private final Inflater          inflater    = new Inflater(true);
	private final byte[]            chunk       = new byte[8192];
	private int                     filled      = 0;
	private ByteArrayOutputStream   trailer     = null;
	private boolean                 checked     = false;
	private boolean                 nonBlocking = false;
	private boolean                 keepOpen    = false;

	public CodecInputStream(InputStream stream) throws IOException
	{
		source = stream;
	}

	public void setNoWrap(boolean value)
	{
		noWrap = value;
	}

	public void setNonBlocking(boolean value)
	{
		nonBlocking = value;
	}

	public void setKeepOpen(boolean value)
	{
		keepOpen = value;
	}

	@Override
	public int available()
	{
		return checked ? 0 : 1;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return read(one,0,1) > 0 ? one[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		try
		{
			while(!inflater.finished())
			{
				int count = inflater.inflate(buffer,offset,length);
				if(count > 0)
				{
					if(checksum != null)
					{
						checksum.update(buffer,offset,count);
					}
					total += count;
					return count;
				}
				if(!inflater.needsInput() || !fill())
				{
					return 0;
				}
			}
		}
		catch(DataFormatException e)
		{
			throw new ZipException(e.getMessage());
		}
		return readTrailer() ? -1 : 0;
	}

	// Gives the inflater the next chunk of the source; false when non-blocking and none is there.
	private boolean fill() throws IOException
	{
		if(nonBlocking && source.available() <= 0)
		{
			return false;
		}
		filled = source.read(chunk,0,chunk.length);
		if(filled < 0)
		{
			throw new EOFException("Unexpected end of compressed data");
		}
		inflater.setInput(chunk,0,filled);
		return true;
	}

	// Gathers the trailer from the bytes after the deflate data and checks it once it is whole.
	private boolean readTrailer() throws IOException
	{
		int size = noWrap ? 0 : trailerSize();
		if(trailer == null)
		{
			trailer = new ByteArrayOutputStream();
			trailer.write(chunk,filled - inflater.getRemaining(),inflater.getRemaining());
		}
		while(trailer.size() < size)
		{
			if(nonBlocking && source.available() <= 0)
			{
				return false;
			}
			int next = source.read();
			if(next < 0)
			{
				throw new EOFException("Unexpected end of compressed data");
			}
			trailer.write(next);
		}
		if(!checked && size > 0)
		{
			checkTrailer(trailer.toByteArray());
		}
		checked = true;
		return true;
	}

	protected int trailerSize()
	{
		return 0;
	}

	protected void checkTrailer(byte[] trailer) throws IOException
	{
	}

	@Override
	public void close() throws IOException
	{
		inflater.end();
		if(!keepOpen)
		{
			source.close();
		}
	}
}
