package CydaZo;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes body bytes that arrive in chunks and hands the characters to a ResponseFilter. A
 * character split across two chunks is held back until its last byte arrives.
 */
public class TextDecoder
{
	private final CharsetDecoder decoder;
	private final ResponseFilter target;
	private ByteBuffer pending = ByteBuffer.allocate(0);

	public TextDecoder(String charset, ResponseFilter target)
	{
		this.decoder = Charset.forName(charset).newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.target = target;
	}

	public void decode(byte[] data, int offset, int length)
		throws Exception
	{
		ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
		in.put(pending).put(data, offset, length).flip();

		CharBuffer out = CharBuffer.allocate((int)(in.remaining() * (double)decoder.maxCharsPerByte()) + 1);
		decoder.decode(in, out, false);
		pending = in;

		out.flip();
		target.writeChars(out.array(), 0, out.limit());
	}
}
