package CydaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A received response: its headers, its body and the MIME parts of the body.
 */
public class ResponseData
{
	public final List<String[]> headers = new ArrayList<>();
	public byte[] body = new byte[0];
	public List<MessageInfo> parts = new ArrayList<>();

	/** Lets pages of the given origin read this response. */
	public void setCors(String origin)
	{
		headers.add(new String[] { "Access-Control-Allow-Origin", origin });
	}
}
