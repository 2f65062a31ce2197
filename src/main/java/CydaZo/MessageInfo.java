package CydaZo;

/**
 * One MIME part: its Content-ID, Content-Type, file name and content.
 */
public class MessageInfo
{
	public final String id;
	public final String contentType;
	public final String name;
	public final byte[] data;

	public MessageInfo(String id, String contentType, String name, byte[] data)
	{
		this.id = id;
		this.contentType = contentType;
		this.name = name;
		this.data = data;
	}
}
