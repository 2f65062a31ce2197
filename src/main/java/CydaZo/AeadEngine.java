package CydaZo;

/**
 * One AEAD encryption or decryption: the data goes through transform, the tag through getTag/setTag.
 */
interface AeadEngine
{
	byte[] transform(byte[] data)
		throws Exception;

	byte[] getTag();

	void setTag(byte[] tag)
		throws WrappedException;
}
