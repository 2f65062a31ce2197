package CydaZo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Base of the block transforms: each whole block of the data is put in buffer and run through
 * processBlock, which leaves its output there; doFinal takes what is left.
 * The flags are set by the subclasses as they are set up.
 */
abstract class BlockTransform
{
	protected byte[] buffer;
	protected boolean forEncryption;
	protected boolean initialized;
	protected boolean aead;
	private final int blockSize;

	/** The IV and the last three settings belong to the subclass; the base needs only the block size. */
	BlockTransform(byte[] iv, int blockSize, int ivSize, int first, int second, int third)
	{
		this.blockSize = blockSize;
	}

	protected abstract void processBlock()
		throws Exception;

	public byte[] transform(byte[] data)
		throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int whole = data.length - data.length % blockSize;
		for (int i = 0; i < whole; i += blockSize)
		{
			buffer = Arrays.copyOfRange(data, i, i + blockSize);
			processBlock();
			out.write(buffer);
		}
		out.write(doFinal(data, whole, data.length - whole));
		return out.toByteArray();
	}

	/** Ends the data with the part block left; the base takes whole blocks only. */
	public byte[] doFinal(byte[] data, int offset, int count)
		throws Exception
	{
		if (count != 0)
			throw new CryptoException("The data is not a whole number of blocks.");
		return new byte[0];
	}
}
