package CydaZo;

/** Answers one client command on a connection. */
abstract class CommandHandler
{
    protected final ClientConnection connection;
    protected final SessionContext session;

    protected CommandHandler(ClientConnection connection, SessionContext session) {
        this.connection = connection;
        this.session = session;
    }

    public abstract Response execute(CommandPacket packet) throws Exception;
}
