package CydaZo;

/**
 * The content of a file, held in memory.
 */
class SourceFile
{
	private final byte[] data;

	SourceFile(byte[] data)
	{
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}
}
