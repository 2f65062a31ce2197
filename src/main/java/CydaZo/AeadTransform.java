package CydaZo;

/**
 * A block transform whose key, nonce and additional data can be set again.
 */
abstract class AeadTransform
	extends BlockTransform
{
	AeadTransform(byte[] iv, int blockSize, int ivSize, int first, int second, int third)
	{
		super(iv, blockSize, ivSize, first, second, third);
	}

	public abstract void initialize(byte[] key, byte[] nonce, byte[] additionalData, int tagSize)
		throws CryptoException;
}
