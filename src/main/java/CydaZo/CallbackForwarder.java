/*
 * Adapts a CommandClient to an optional ClientListener. It builds the client with itself as the
 * progress listener, then passes each callback it receives on to the listener unchanged, and drops
 * callbacks while no listener is set. sendCommand runs a command through the same client and turns
 * its checked exception into an unchecked one.
 */
package CydaZo;

public class CallbackForwarder implements ProgressListener
{
    /**
     * Created once in the constructor and used by every sendCommand call.
     */
    private CommandClient client = null;
    private ClientListener listener = null;

    public CallbackForwarder()
    {
        this(null);
    }

    public CallbackForwarder( ClientListener listener)
    {
        this(listener,null);
    }

    /**
     * Uses itself as session when none is given. Setup errors are swallowed, and if the client
     * constructor itself threw, the line after the try fails on the null client.
     */
    public CallbackForwarder( ClientListener listener, Object session)
    {
        this.listener = listener;
        try
        {
            this.client = new CommandClient(this, session == null ? this : session);
            // The flag is raised for the setup calls below and cleared after the try.
            this.client.initializing = true;
            this.client.setVerbose(false);
            this.client.setMode(0);
            this.client.setTimeout(60);
        }
        catch (WrappedException ex)
        {

        }
        this.client.initializing = false;
    }

    public String sendCommand( String command )
    {
        try
        {
            return this.client.sendCommand(command);
        }
        catch (WrappedException ex)
        {
            // Callers get an UncheckedWrapperException, so they need not declare WrappedException;
            // the original exception is passed in as its argument.
            throw new UncheckedWrapperException(ex);
        }
    }

    @Override
    public void onEvent(int id, String text)
    {
        // Every callback method checks for a null listener in the same way, so a forwarder made
        // with no listener ignores all events.
        if(this.listener!=null)
        {
            this.listener.onEvent(id, text);
        }
    }

    @Override
    public void onEventDetail(int type, String id, String detail)
    {
        if(this.listener!=null)
        {
            this.listener.onEventDetail(type, id, detail);
        }
    }

    @Override
    public void onEventWithCode(int id, String text, int code, String detail, boolean detailType)
    {
        if(this.listener!=null)
        {
            this.listener.onEventWithCode(id, text, code, detail, detailType);
        }
    }

    @Override
    public void onFileData(String name, int index, byte[] bytes, String detail, String type, String text, boolean[] flags)
    {
        if(this.listener!=null)
        {
            this.listener.onFileData(name, index, bytes, detail, type, text, flags);
        }
    }

    @Override
    public void onNamedEvent(String type, int eventId, String msg)
    {
        if(this.listener!=null)
        {
            this.listener.onNamedEvent(type, eventId, msg);
        }
    }
}
