package CydaZo;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/** A command's answer, encoded as the packets sent back to the client. */
abstract class Response
{
    protected final SessionContext session;

    protected Response(SessionContext session) {
        this.session = session;
    }

    public abstract byte[] encode(Charset charset, int capabilities) throws CharacterCodingException;
}
