package CydaZo;

/**
 * Base of the AEAD ciphers: key, nonce (IV) and tag, and the encrypt and decrypt entries that run
 * the engines the subclass creates. Sizes are in bits.
 */
public abstract class AeadCipherBase
{
	protected ParamSpec[] keySizes;
	protected ParamSpec[] ivSizes;
	protected ParamSpec[] tagSizes;
	protected int defaultKeySize;
	protected int defaultBlockSize;
	protected int defaultIvSize;

	private byte[] key;
	private byte[] iv;
	private byte[] tag;
	private int tagSize;

	public void setKey(byte[] key)
	{
		this.key = key;
	}

	public void setIv(byte[] iv)
	{
		this.iv = iv;
	}

	public void setTagSize(int tagSize)
		throws CryptoException
	{
		for (ParamSpec spec : tagSizes)
		{
			if (spec.allows(tagSize))
			{
				this.tagSize = tagSize;
				return;
			}
		}
		throw new CryptoException("Tag size " + tagSize + " is not supported.");
	}

	public int getTagSize()
	{
		return tagSize;
	}

	/** The tag of the last encryption. */
	public byte[] getTag()
	{
		return tag;
	}

	public abstract void initKey()
		throws CryptoException;

	public abstract void initIv()
		throws CryptoException;

	public abstract AeadEngine createEncryptor(byte[] key, byte[] iv, byte[] additionalData)
		throws CryptoException;

	public abstract AeadEngine createDecryptor(byte[] key, byte[] iv, byte[] additionalData, byte[] tag)
		throws CryptoException;

	/** Encrypts with the key and IV set, making them first when none is set; the tag is then in getTag. */
	public byte[] encrypt(byte[] data, byte[] additionalData)
		throws CryptoException
	{
		if (key == null)
			initKey();
		if (iv == null)
			initIv();
		AeadEngine engine = createEncryptor(key, iv, additionalData);
		byte[] out = run(engine, data);
		tag = engine.getTag();
		return out;
	}

	/** Decrypts and checks the tag; a tag that does not match throws. */
	public byte[] decrypt(byte[] data, byte[] additionalData, byte[] tag)
		throws CryptoException
	{
		return run(createDecryptor(key, iv, additionalData, tag), data);
	}

	private static byte[] run(AeadEngine engine, byte[] data)
		throws CryptoException
	{
		try
		{
			return engine.transform(data);
		}
		catch (CryptoException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}
}
