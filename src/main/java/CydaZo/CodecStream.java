/*
 * Streams bytes through a raw, zlib or gzip encoder or decoder chosen by mode. A caller hands a
 * block to setInput. flushOutput then encodes that block into an in-memory buffer and emits the
 * bytes produced, while pumpInput strips the format header, queues the rest and emits whatever the
 * decoder can read so far. Emitted blocks go to the listener's onEncoded or onDecoded, and during
 * finish or drain they are also gathered into collected for getOutput. The encoder, decoder,
 * header filter and queue are created lazily and kept across calls, so mode, level and noWrap take
 * effect only when one of these is next created.
 */
package CydaZo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CodecStream extends ComponentBase
{
	public static int MODE_RAW  = 0;
	public static int MODE_ZLIB = 1;
	public static int MODE_GZIP = 2;

	/**
	 * Read only when the encoder, decoder or header filter is created, so changing it does not
	 * affect objects already open.
	 */
	public int mode = MODE_RAW;

	/**
	 * Block set by setInput; the next flushOutput or pumpInput consumes it and sets it back to
	 * null.
	 */
	private byte[]                pendingInput = null;
	private String                text         = "";
	private CodecListener         listener     = null;
	private ByteArrayOutputStream buffer       = null;
	private OutputStream          outStream    = null;
	private ByteQueueInputStream  inBuffer     = null;
	private CodecInputStream      inStream     = null;
	private boolean               collecting   = false;
	/**
	 * Gathers emitted blocks only while finish or drain has collecting switched on; getOutput
	 * returns its contents.
	 */
	private ByteCollector         collected       = new ByteCollector();

	/**
	 * Consumes the format header bytes before any data reaches the decoder; it is created once, on
	 * the first pumpInput, from the mode at that time.
	 */
	private HeaderFilter inputFilter;
	/**
	 * Applied to the encoder in openOutput; the decode side never reads it.
	 */
	private int level   = 4;
	private boolean    noWrap  = false;

	// --------------------------------------------------------------------------------

	public CodecStream(Object listener, Object parent)
	{
		super(parent);

		if(listener instanceof CodecListener)
		{
			this.listener = (CodecListener)listener;
		}
	}

	// --------------------------------------------------------------------------------

	public void setLevel(int level)
	{
		this.level = level;
	}

	// --------------------------------------------------------------------------------

	public void setNoWrap(boolean value)
	{
		noWrap = value;
	}

	// --------------------------------------------------------------------------------

	public void setMode(int value)
	{
		mode = value;
	}

	// --------------------------------------------------------------------------------

	private CodecInputStream openInput(InputStream stream) throws WrappedException
	{
		try
		{
			CodecInputStream result = null;

			// Picks the decoder for the current mode; an IOException from a decoder constructor is
			// rethrown as a WrappedException.
			if(mode == MODE_GZIP)
			{
				result = new GzipCodecInputStream(stream);
			}
			else if(mode == MODE_ZLIB)
			{
				// Only the zlib decoder is switched to tolerant mode; the gzip and raw decoders
				// are left as constructed.
				result = new ZlibCodecInputStream(stream,false);
				((ZlibCodecInputStream)result).setTolerant(true);
			}
			else if(mode == MODE_RAW)
			{
				result = new CodecInputStream(stream);
			}

			if(result != null)
			{
				result.setNoWrap(noWrap);
			}

			return result;
		}
		catch(IOException e)
		{
			throw new WrappedException(e);
		}
	}

	// --------------------------------------------------------------------------------

	private OutputStream openOutput(OutputStream stream)
	{
		CodecOutputStream result = null;
		// Builds the encoder for the current mode, then applies both noWrap and level to it.
		if(mode == MODE_GZIP)
		{
			result = new GzipCodecOutputStream(stream);
		}
		else if(mode == MODE_ZLIB)
		{
			result = new ZlibCodecOutputStream(stream);
		}
		else if(mode == MODE_RAW)
		{
			result = new CodecOutputStream(stream);
		}

		if(result != null)
		{
			result.setNoWrap(noWrap);
			result.setLevel(level);
		}

		return result;
	}

	// --------------------------------------------------------------------------------

	public void flushOutput(boolean completed) throws WrappedException
	{
		try
		{
			// The encoder writes into the reusable buffer, and each flush drains that buffer and
			// emits what it holds.
			if(outStream == null)
			{
				if(buffer == null)
				{
					buffer = new ByteArrayOutputStream();
				}

				outStream = openOutput(buffer);
			}

			/*
			 * Forward any pending input to the encoder.
			 */
			if(pendingInput != null && pendingInput.length > 0)
			{
				outStream.write(pendingInput,0,pendingInput.length);
				pendingInput = null;
			}

			// On completion the encoder is flushed and closed before the buffer is read, so bytes
			// written on close are part of this last emit; clearing outStream makes the next flush
			// start a new stream.
			if(completed)
			{
				outStream.flush();
				outStream.close();
				outStream = null;
			}

			emitOutput(buffer.toByteArray());

			// After the final flush the buffer is dropped; otherwise it is emptied, so the next
			// flush emits only newly produced bytes.
			if(completed)
			{
				buffer = null;
			}
			else
			{
				buffer.reset();
			}
		}
		catch(IOException e)
		{
			throw new WrappedException(e);
		}
	}

	// --------------------------------------------------------------------------------

	public void pumpInput() throws WrappedException
	{
		try
		{
			if(inBuffer == null)
			{
				inBuffer = new ByteQueueInputStream();
			}

			if(inputFilter == null)
			{
				if(MODE_GZIP == mode)
				{
					inputFilter = new GzipHeaderFilter();
				}
				else if(MODE_ZLIB == mode)
				{
					inputFilter = new ZlibHeaderFilter();
				}
				else
				{
					inputFilter = new HeaderFilter();
				}
			}

			// Until the filter reports complete, each block is offered to it, and a block that
			// ends inside the header is discarded after the filter has consumed it. For example,
			// if the filter takes a 10-byte header from a 30-byte block, it returns offset 10 and
			// appendRange is called with 10 and 30.
			if(!inputFilter.isComplete())
			{
				int offset = inputFilter.consume(pendingInput,0,pendingInput.length);

				if(!inputFilter.isComplete())
				{
					pendingInput = null;
					return;
				}

				inBuffer.appendRange(pendingInput,offset,pendingInput.length);
				pendingInput = null;
			}

			// Once the header is done, later blocks are queued whole; on the call that completes
			// the header, pendingInput is already null, so this block is skipped.
			if(pendingInput != null && pendingInput.length > 0)
			{
				inBuffer.append(pendingInput);
				pendingInput = null;
			}

			if(inStream == null)
			{
				// The decoder is opened once over the queue and reused by later pumps, so decoding
				// continues across input blocks.
				inStream = openInput(inBuffer);
				inStream.setNonBlocking(true);
				inStream.setKeepOpen(true);
			}

			int      count = 0;
			byte[]   chunk    = new byte[1048576];

			// Reads in chunks of up to 1 MiB (1048576 bytes) while the decoder reports available
			// bytes; the loop also stops on any read that returns zero or less.
			while(inStream.available() > 0 && (count = inStream.read(chunk,0,chunk.length)) > 0)
			{
				emitChunk(chunk,0,count);
			}

			inBuffer.compact();
		}
		catch(IOException e)
		{
			throw new WrappedException(e);
		}
	}

	// --------------------------------------------------------------------------------

	public void setInput(byte[] data)
	{
		pendingInput = data;
	}

	// --------------------------------------------------------------------------------

	private void emitOutput(byte[] data)
	{
		// Null or empty output is not emitted, so a flush that produced nothing reaches neither
		// the collector nor the listener.
		if(data != null && data.length > 0)
		{
			if(collecting)
			{
				collected.append(data);
			}

			if(listener != null)
			{
				listener.onEncoded(data);
			}
		}
	}

	// --------------------------------------------------------------------------------

	private void emitChunk(byte[] data, int offset, int length)
	{
		if(data != null && data.length > 0 && length > 0)
		{
			// Copies the slice because pumpInput reuses the chunk array for its next read.
			byte[] temp = new byte[length];
			System.arraycopy(data,offset,temp,0,length);

			if(collecting)
			{
				collected.append(temp);
			}

			if(listener != null)
			{
				listener.onDecoded(temp);
			}
		}
	}

	// --------------------------------------------------------------------------------

	@Override
	public void onError(int code, String message)
	{
		if(listener != null)
		{
			listener.onError(code,message);
		}
	}

	// --------------------------------------------------------------------------------

	public byte[] getOutput()
	{
		// Holds only the bytes emitted during the most recent finish or drain, because both reset
		// collected first.
		return collected.toByteArray();
	}

	// --------------------------------------------------------------------------------

	public void finish() throws WrappedException
	{
		// Collection is switched off in finally so later streaming calls do not add to the collected bytes.
		try
		{
			collecting = true;
			collected.reset();
			// Flushing with completed set closes the encoder, so the whole remaining encoded
			// output is gathered.
			flushOutput(true);
		} finally
		{
			collecting = false;
		}
	}

	// --------------------------------------------------------------------------------

	public void drain() throws WrappedException
	{
		try
		{
			collecting = true;
			collected.reset();
			// Decodes whatever is queued and gathers the decoded chunks; unlike finish, it does
			// not end the stream.
			pumpInput();
		} finally
		{
			collecting = false;
		}
	}

	// --------------------------------------------------------------------------------
}
