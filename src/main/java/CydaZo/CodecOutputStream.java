package CydaZo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses to raw deflate through the JDK's Deflater. The gzip and zlib forms add their header
 * before the data and their trailer after it, unless noWrap is set.
 */
class CodecOutputStream extends DeflaterOutputStream
{
	protected Checksum checksum = null;
	protected long     total    = 0;
	private boolean    noWrap   = false;
	private boolean    started  = false;

	public CodecOutputStream(OutputStream stream)
	{
		super(stream,new Deflater(Deflater.DEFAULT_COMPRESSION,true));
	}

	public void setNoWrap(boolean value)
	{
		noWrap = value;
	}

	public void setLevel(int level)
	{
		def.setLevel(level);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		start();
		super.write(data,offset,length);
		if(checksum != null)
		{
			checksum.update(data,offset,length);
		}
		total += length;
	}

	@Override
	public void finish() throws IOException
	{
		if(def.finished())
		{
			return;
		}
		start();
		super.finish();
		if(!noWrap)
		{
			writeTrailer();
		}
	}

	private void start() throws IOException
	{
		if(!started)
		{
			started = true;
			if(!noWrap)
			{
				writeHeader();
			}
		}
	}

	protected void writeHeader() throws IOException
	{
	}

	protected void writeTrailer() throws IOException
	{
	}
}
