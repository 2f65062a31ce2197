package CydaZo;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM through the JDK's cipher. Encrypting makes the tag at the end; decrypting checks the
 * expected tag at the end, and a wrong one is refused with a CryptoException.
 */
class AesGcmEngine
{
	private byte[] key;
	private byte[] nonce;
	private byte[] additionalData;
	private byte[] tag;
	private int tagSize;
	private boolean forEncryption;
	private Cipher cipher;

	/**
	 * tagSize (bits) sizes the tag an encryption makes and the tag a decryption checks.
	 * GCM counts its blocks from the nonce itself, so counter is not used.
	 */
	void initialize(byte[] key, byte[] nonce, byte[] additionalData, byte[] tag, int tagSize, long counter,
		boolean forEncryption)
	{
		this.key = key;
		this.nonce = nonce;
		this.additionalData = additionalData;
		this.tag = tag;
		this.tagSize = tagSize;
		this.forEncryption = forEncryption;
		this.cipher = null;
	}

	void initialize(byte[] key, byte[] nonce, byte[] additionalData, int tagSize)
	{
		initialize(key, nonce, additionalData, tag, tagSize, 0, forEncryption);
	}

	void setUsePadding(boolean usePadding)
	{
		// GCM is a counter mode and pads nothing.
	}

	void setIterations(int iterationCount)
	{
		// The key is used as given; there is nothing to iterate.
	}

	// Both run a block in the direction initialize set.
	byte[] encryptBlock(byte[] block)
		throws CryptoException
	{
		return update(block);
	}

	byte[] decryptBlock(byte[] block)
		throws CryptoException
	{
		return update(block);
	}

	byte[] doFinal(byte[] data, int offset, int count)
		throws CryptoException
	{
		try
		{
			if (forEncryption)
			{
				byte[] out = cipher().doFinal(data, offset, count);
				int length = out.length - tagSize / 8;
				tag = Arrays.copyOfRange(out, length, out.length);
				return Arrays.copyOf(out, length);
			}
			// The JDK takes the expected tag after the cipher text.
			byte[] input = Arrays.copyOfRange(data, offset, offset + count + tag.length);
			System.arraycopy(tag, 0, input, count, tag.length);
			return cipher().doFinal(input);
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(e);
		}
	}

	byte[] getTag()
	{
		return tag;
	}

	void setTag(byte[] tag)
	{
		this.tag = tag;
	}

	private byte[] update(byte[] block)
		throws CryptoException
	{
		try
		{
			byte[] out = cipher().update(block);
			return out == null ? new byte[0] : out;
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(e);
		}
	}

	// Set up on first use, so a tag given by setTag after initialize still counts.
	private Cipher cipher()
		throws GeneralSecurityException
	{
		if (cipher == null)
		{
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new GCMParameterSpec(tagSize, nonce));
			if (additionalData != null)
				cipher.updateAAD(additionalData);
		}
		return cipher;
	}
}
