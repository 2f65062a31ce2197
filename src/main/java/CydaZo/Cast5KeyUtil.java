package CydaZo;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144): 8-byte blocks, 16 masking and 16 rotation subkeys, 12 rounds for keys of up
 * to 80 bits and 16 above. The key schedule and the S-box round functions are BouncyCastle's.
 */
class Cast5KeyUtil
	extends CAST5Engine
{
	private static final Cast5KeyUtil functions = new Cast5KeyUtil();

	/** Fills the masking and rotation subkeys and returns the number of rounds. */
	static int expandKey(byte[] key, int[] masking, byte[] rotation)
	{
		Cast5KeyUtil schedule = new Cast5KeyUtil();
		schedule.setKey(key);
		// BouncyCastle counts the subkeys from 1.
		for (int i = 0; i < 16; i++)
		{
			masking[i] = schedule._Km[i + 1];
			rotation[i] = (byte) schedule._Kr[i + 1];
		}
		return key.length <= 10 ? 12 : 16;
	}

	/** Encrypts the 8-byte block in place. */
	static void crypt(byte[] block, int[] masking, byte[] rotation, int rounds)
	{
		int left = functions.BytesTo32bits(block, 0);
		int right = functions.BytesTo32bits(block, 4);
		for (int i = 0; i < rounds; i++)
		{
			int f;
			// Round types 1, 2, 3 in turn.
			if (i % 3 == 0)
				f = functions.F1(right, masking[i], rotation[i]);
			else if (i % 3 == 1)
				f = functions.F2(right, masking[i], rotation[i]);
			else
				f = functions.F3(right, masking[i], rotation[i]);
			int next = left ^ f;
			left = right;
			right = next;
		}
		functions.Bits32ToBytes(right, block, 0);
		functions.Bits32ToBytes(left, block, 4);
	}
}
