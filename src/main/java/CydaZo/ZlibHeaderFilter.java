package CydaZo;

/**
 * Takes off the zlib header: the method and flags bytes, and the preset dictionary id when the
 * flags announce one.
 */
class ZlibHeaderFilter extends HeaderFilter
{
	@Override
	protected boolean isWhole(byte[] header)
	{
		return header.length >= 2 && header.length >= ((header[1] & 0x20) != 0 ? 6 : 2);
	}
}
