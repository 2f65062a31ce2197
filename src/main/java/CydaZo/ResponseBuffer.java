package CydaZo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The bytes of a response body kept for a second look, e.g. to read an error body again.
 */
public class ResponseBuffer extends ByteArrayOutputStream
{
	public String getText()
	{
		return new String(toByteArray(), StandardCharsets.UTF_8);
	}
}
