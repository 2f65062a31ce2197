package CydaZo;

/**
 * These classes used to encrypt and decrypt data by the AEAD algorithm.
 */
public class AesAeadCipher
	extends AeadCipherBase
{
	private long counter = 0;
	private boolean usePadding = false;
	private int iterationCount = 0;

	public AesAeadCipher()
		throws CryptoException
	{
		// Key, IV and tag size lists; defaultKeySize (256) is not in the 128-bit key list.
		keySizes = new ParamSpec[] {new ParamSpec(128, 128, 0)};
		ivSizes = new ParamSpec[] {new ParamSpec(256, 256, 0)};
		tagSizes = new ParamSpec[] {new ParamSpec(128, 128, 64)};

		defaultKeySize = 256;
		defaultBlockSize = 128;
		defaultIvSize = 128;

		this.usePadding = false;

		this.setTagSize(128);
	}

	@Override
	public void initKey()
		throws CryptoException
	{
		// Random key of defaultKeySize / 8 bytes, i.e. 256 / 8 = 32.
		this.setKey(RandomUtils.randomBytes(defaultKeySize / 8));
	}

	@Override
	public void initIv()
		throws CryptoException
	{
		// The generated IV is 12 bytes, not the 256 bits of ivSizes or defaultIvSize.
		this.setIv(RandomUtils.randomBytes(12));
	}

	public void setIterations(int iterationCount)
	{
		this.iterationCount = iterationCount;
	}

	public void setCounter(long counter)
	{
		this.counter = counter;
	}

	public void setUsePadding(boolean usePadding)
	{
		this.usePadding = usePadding;
	}

	@Override
	public AeadEngine createEncryptor(byte[] key, byte[] iv, byte[] additionalData)
		throws CryptoException
	{
		// Encryption returns an AeadEncryptor; its engine is initialized with the flag true and no
		// tag, and it computes the tag after encrypting.
		return new AeadEncryptor(
			key, iv, additionalData, getTagSize(), counter, usePadding, iterationCount);
	}

	@Override
	public AeadEngine createDecryptor(byte[] key, byte[] iv, byte[] additionalData, byte[] tag)
		throws CryptoException
	{
		// Decryption returns an AeadDecryptor, which takes the expected tag up front.
		return new AeadDecryptor(key, iv, additionalData, tag, counter, usePadding, iterationCount);
	}

	class AeadDecryptor
		extends AeadTransform
		implements AeadEngine
	{
		private AesGcmEngine engine = new AesGcmEngine();

		AeadDecryptor(byte[] key, byte[] nonce, byte[] additionalData, byte[] tag, long counter,
			boolean usePadding, int iterationCount)
			throws CryptoException
		{
			// Both transforms use 16-byte blocks and a tag size of 16.
			super(nonce, 16, 16, 1, 1, 16);
			this.forEncryption = true;
			this.initialized = true;
			this.aead = true;

			engine.initialize(key, nonce, additionalData, tag, getTagSize(), counter, false);
			engine.setUsePadding(usePadding);
			engine.setIterations(iterationCount);
		}

		@Override
		public void initialize(byte[] key, byte[] nonce, byte[] additionalData, int tagSize)
			throws CryptoException
		{
			engine.initialize(key, nonce, additionalData, tagSize);
		}

		@Override
		protected void processBlock()
			throws Exception
		{
			buffer = engine.decryptBlock(buffer);
		}

		@Override
		public byte[] doFinal(byte[] fromData, int offset, int inlen)
			throws Exception
		{
			return engine.doFinal(fromData, offset, inlen);
		}

		@Override
		public byte[] getTag()
		{
			return engine.getTag();
		}

		@Override
		public void setTag(byte[] tag)
		{
			engine.setTag(tag);
		}
	}

	class AeadEncryptor
		extends BlockTransform
		implements AeadEngine
	{
		private AesGcmEngine engine = new AesGcmEngine();

		AeadEncryptor(byte[] key, byte[] nonce, byte[] additionalData, int tagSizeBits, long counter,
			boolean usePadding, int iterationCount)
			throws CryptoException
		{
			super(nonce, 16, 16, 1, 1, 16);
			this.forEncryption = true;
			this.initialized = true;
			this.aead = true;

			engine.initialize(key, nonce, additionalData, null, tagSizeBits, counter, true);
			engine.setUsePadding(usePadding);
			engine.setIterations(iterationCount);
		}

		@Override
		protected void processBlock()
			throws Exception
		{
			buffer = engine.encryptBlock(buffer);
		}

		@Override
		public byte[] doFinal(byte[] fromData, int offset, int count)
			throws Exception
		{
			return engine.doFinal(fromData, offset, count);
		}

		@Override
		public byte[] getTag()
		{
			return engine.getTag();
		}

		@Override
		public void setTag(byte[] tag)
			throws WrappedException
		{
			// This transform produces a tag and never accepts one.
			throw new WrappedException("Encrypt cannot set tag.");
		}
	}
}
