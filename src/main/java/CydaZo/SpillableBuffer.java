/*
 * Holds a byte stream either in an in-memory ByteStore or in a RandomAccessFile. A blank temp dir
 * keeps data in memory; otherwise initStorage creates a temp file in that dir, which close
 * deletes. The single-argument constructor instead opens an existing file read-only. Reads track a
 * position field for memory and the file pointer for files, and the nested streams simply delegate
 * to readByte, readBytes, writeByte and appendBytes.
 */
package CydaZo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class SpillableBuffer
{
	private ByteStore memoryBuffer;
	private boolean inMemory;
	private PathSegmentParser tempDir;
	private PathSegmentParser tempPrefix;
	private PathSegmentParser tempPath;
	private RandomAccessFile file;
	private long position;
	/**
	 * True only for files made by initStorage; it decides whether reset truncates and whether
	 * close deletes the file.
	 */
	private boolean temporary;

	public SpillableBuffer(String tempDir, String tempPrefix) throws IOException
	{

		memoryBuffer = new ByteStore();
		inMemory = true;
		this.tempDir = new PathSegmentParser();
		this.tempPrefix = new PathSegmentParser();
		this.tempPath = new PathSegmentParser();
		file = null;
		position = 0;
		
		temporary = false;
		
		this.tempDir.set(tempDir);
		this.tempPrefix.set(tempPrefix);

		initStorage();
	}
	
	public SpillableBuffer(String docFile) throws FileNotFoundException
	{
		memoryBuffer = new ByteStore();
		inMemory = true;
		this.tempDir = new PathSegmentParser();
		this.tempPrefix = new PathSegmentParser();
		this.tempPath = new PathSegmentParser();
		file = null;
		position = 0;
		
		
		// Read-only file mode: memoryBuffer stays allocated but is never used.
		inMemory = false;
		temporary = false;
		file = new RandomAccessFile(docFile, "r");
	}

	public void rewind() throws IOException
	{
		position = 0;
		if (file != null) file.seek(0);
	}

	/**
	 * Memory is cleared and position zeroed; a temp file is truncated to zero length, which also
	 * pulls its pointer back to 0.
	 */
	public void reset() throws IOException
	{
		if (inMemory)
		{
			memoryBuffer.clear();
			position = 0;
		}
		else if (temporary)
		{
			if (file != null)
				file.setLength(0);
		}
		else
		{
			if (file != null) 
			try
			{
				file.close();
				file = null;
			}
			catch (Exception e) {}
			// A non-temporary file is closed and storage rebuilt from tempDir, so it becomes
			// memory if tempDir is blank or a new temp file otherwise.
			initStorage();
		}
	}

	public void close()
	{
		memoryBuffer.clear();
		position = 0;

		// The temp file is deleted only after it is closed, using the path stored by initStorage.
		if (file != null) try
		{
			file.close();
			if (temporary)
				(new File(tempPath.getValue())).delete();
		}
		catch (IOException e) {}
	}

	public boolean isEmpty()
	{
		if (inMemory) return memoryBuffer.size() == 0;
		if (file == null) return true;
		// A non-temporary file always counts as non-empty; a length error on a temp file counts as
		// empty.
		if (temporary) try
		{
			return file.length() == 0;
		}
		catch (IOException e) { return true; }
		return false;
	}

	public void copyTo(ByteStore output) throws IOException
	{

		// Rewinding first copies from the start; afterwards the read position is at the end of the
		// data.
		rewind();
		
		InputStream fin = newInputStream();
		byte[] b = new byte[4096];
		while (true)
		{
			int n = fin.read(b);
			if (n <= 0) break;
			output.append(b, 0, n);
		}
	}
	
	public void writeRange(byte[] buffer, int offset, int count) throws IOException
	{
		// Reset discards the existing content, so this replaces the data instead of appending.
		reset();
		OutputStream output = newOutputStream();
		output.write(buffer, offset, count);
	}
	
	public void writeBytes(byte[] buffer) throws IOException
	{
		writeRange(buffer, 0, buffer.length);
		
	}

	public void writeByte(int b) throws IOException
	{
		if (inMemory)
			memoryBuffer.add(b, 1);
		else
			file.write(b);
	}

	public void appendBytes(byte[] buffer, int offset, int count) throws IOException
	{
		if (inMemory)
			memoryBuffer.append(buffer, offset, offset+count);
		else
			file.write(buffer, offset, count);
	}

	public int readByte() throws IOException
	{
		int r = -1;
		if (inMemory)
		{
			if (position < memoryBuffer.size())
			{
				// Masking with 255 maps byte values into 0 to 255, so a stored 0xFF is never
				// confused with the -1 end marker.
				r = memoryBuffer.byteAt((int)position) & 255;
				position++;
			}
		}
		else
		if (file != null)
			r = file.read();	
		return r;
	}

	public int readBytes(byte[] buffer, int offset, int count) throws IOException
	{
		if (inMemory)
		{
			// Example: size 10, position 7, count 5 gives n = 3, copies 3 bytes and returns 3; the
			// next call sees n = 0 and returns -1.
			int n = memoryBuffer.size() - (int)position;
			if (n <= 0) return -1;

			if (n > count)
			{
				System.arraycopy(memoryBuffer.bytes(), (int)position, buffer, offset, count);
				position += count;
				return count;
			}
			else
			{
				System.arraycopy(memoryBuffer.bytes(), (int)position, buffer, offset, n);
				position += n;
				return n;
			}
		}
		else
		{
			if (file != null)
			{
				return file.read(buffer, offset, count);
			}
			else
				return 0;
		}
	}

	public long length()
	{
		if (inMemory)
			return memoryBuffer.size();
		if (file != null) try
		{
			return file.length();
		}
		catch (IOException e) {}
		return 0;
	}

	private void initStorage() throws IOException
	{
		// A blank temp dir means memory storage; any other value spills to a temp file
		// immediately.
		if (tempDir.length() == 0)
		{
			inMemory = true;
		}
		else
		{
			inMemory = false;
			temporary = true;
			if (tempPrefix.length() == 0)
			{
				// Without a prefix a generated name from TempNames is used.
				tempPrefix.set(TempNames.next());
				tempPath.set(tempPrefix.toString());
			}
			
			// The file is created inside tempDir with the "as4temp" suffix and opened read-write.
			File tempfile = File.createTempFile(tempPrefix.toString(), "as4temp", new File(tempDir.toString()));
			file = new RandomAccessFile(tempfile, "rw");

			tempPath.set(tempfile.getAbsolutePath());
		}
	}
	
	public void setTempDir(String p)
	{
		tempDir.set(p);
	}
	
	public OutputStream newOutputStream()
	{
		return new BufferOutputStream(this);
	}

	public InputStream newInputStream()
	{
		return new BufferInputStream(this);
	}
	
	class BufferOutputStream extends OutputStream {

	    private SpillableBuffer owner;

	    public BufferOutputStream(SpillableBuffer parent) {
	        owner = parent;
	    }

	    @Override
	    public void write(int b) throws IOException {
	    	owner.writeByte(b);
	    }
	    
	    @Override
	    public void write(byte[] b, int offset, int count) throws IOException {
	    	owner.appendBytes(b, offset, count);
	    }
	}
	
	class BufferInputStream extends java.io.InputStream {

	    private SpillableBuffer owner;

	    public BufferInputStream(SpillableBuffer parent) {
	        owner = parent;
	    }

	    @Override
	    public int read() throws IOException {
	    	return owner.readByte();
	    }

	    @Override
	    public int available() throws IOException {
	    	// Remaining bytes are length minus current position, cast to int.
	    	return (int)(owner.length() - owner.position());
	    }

	    @Override
	    public int read(byte[] b, int offset, int count) throws IOException {
	    	return owner.readBytes(b, offset, count);
	    }
	    
	}

	/**
	 * Memory mode reports the position field; file mode reports the file pointer, which file reads
	 * and writes advance.
	 */
	public long position() throws IOException 
	{
		if (inMemory)
			return position;
		else if (file != null)
			return file.getFilePointer();
		else
			return 0;
	}


}
