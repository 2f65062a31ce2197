package CydaZo;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

final class ErrorResponse extends Response
{
    private final ServerError error;

    ErrorResponse(SessionContext session, ServerError error) {
        super(session);
        this.error = error;
    }

    public ServerError getError() {
        return error;
    }

    @Override
    public byte[] encode(Charset charset, int capabilities) throws CharacterCodingException {
        return new PacketEncoder(charset).error(error).toByteArray();
    }
}
