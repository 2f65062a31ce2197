package CydaZo;

/**
 * Block transform with 8-byte blocks that always runs in the encrypt direction.
 */
class CipherBlockTransform
	extends BlockTransform
{
	private int[] keyState = new int[16];
	private byte[] keyBytes = new byte[16];
	private int keyRounds = 16;

	CipherBlockTransform(byte[] key, byte[] iv, int nonce, int counter, int scheme)
	{
		super(iv, 8, 8, nonce, counter, scheme);
		// The key schedule returns the number of rounds used by processBlock.
		this.keyRounds = AesKeyUtil.expandKey(key, this.keyState, this.keyBytes);
		forEncryption = true;
		initialized = true;
	}

	@Override
	protected void processBlock()
		throws Exception
	{
		AesKeyUtil.crypt(buffer, this.keyState, this.keyBytes, this.keyRounds);
	}
}
