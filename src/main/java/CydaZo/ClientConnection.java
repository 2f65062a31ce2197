package CydaZo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A client's connection: its session, the charset and capability flags agreed at the handshake,
 * and the bytes waiting to be sent.
 */
class ClientConnection
{
    private static final Logger LOG = Logger.getLogger(ClientConnection.class.getName());

    private final SessionContext session;
    private final Charset charset;
    private final int capabilities;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    ClientConnection(SessionContext session, Charset charset, int capabilities) {
        this.session = session;
        this.charset = charset;
        this.capabilities = capabilities;
    }

    /** Level 0 is an error, 1 information, 2 detail. */
    public void log(int level, long connectionId, String message) {
        LOG.log(level == 0 ? Level.WARNING : level == 1 ? Level.INFO : Level.FINE, "[" + connectionId + "] " + message);
    }

    public SessionContext getSession() {
        return session;
    }

    public Charset getCharset() {
        return charset;
    }

    public int getCapabilities() {
        return capabilities;
    }

    public ByteArrayOutputStream getOutput() {
        return output;
    }
}
