package CydaZo;

/** Writes something to a client connection's output. */
abstract class OutputTask
{
    protected final ClientConnection connection;

    protected OutputTask(ClientConnection connection) {
        this.connection = connection;
    }

    public abstract void writeOutput();

    public abstract long getSize();
}
