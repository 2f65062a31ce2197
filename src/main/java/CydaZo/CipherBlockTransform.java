package CydaZo;

/**
 * Block transform with 8-byte blocks that always runs in the encrypt direction.
 */
class CipherBlockTransform
	extends BlockTransform
{
	private int[] maskingKeys = new int[16];
	private byte[] rotationKeys = new byte[16];
	private int rounds = 16;

	CipherBlockTransform(byte[] key, byte[] iv, int nonce, int counter, int scheme)
	{
		super(iv, 8, 8, nonce, counter, scheme);
		// The key schedule returns the number of rounds used by processBlock.
		this.rounds = Cast5KeyUtil.expandKey(key, this.maskingKeys, this.rotationKeys);
		forEncryption = true;
		initialized = true;
	}

	@Override
	protected void processBlock()
		throws Exception
	{
		Cast5KeyUtil.crypt(buffer, this.maskingKeys, this.rotationKeys, this.rounds);
	}
}
