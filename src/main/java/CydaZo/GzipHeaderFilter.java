package CydaZo;

/**
 * Takes off the gzip header: ten fixed bytes, then the extra field, file name, comment and
 * header CRC that its flags announce.
 */
class GzipHeaderFilter extends HeaderFilter
{
	@Override
	protected boolean isWhole(byte[] header)
	{
		if(header.length < 10)
		{
			return false;
		}
		int flags    = header[3];
		int position = 10;
		if((flags & 4) != 0)
		{
			if(header.length < 12)
			{
				return false;
			}
			position += 2 + ((header[10] & 0xFF) | (header[11] & 0xFF) << 8);
		}
		// the file name (flag 8) and the comment (flag 16) each end with a zero byte
		for(int flag = 8; flag <= 16; flag <<= 1)
		{
			if((flags & flag) != 0)
			{
				while(position < header.length && header[position] != 0)
				{
					position++;
				}
				if(position++ >= header.length)
				{
					return false;
				}
			}
		}
		if((flags & 2) != 0)
		{
			position += 2;
		}
		return header.length >= position;
	}
}
