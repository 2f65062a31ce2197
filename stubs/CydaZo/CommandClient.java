// Stands in for a third-party command client component, which cannot be had here. Commands are
// its settings ("Name=Value" sets, "Name" reads); each sent command is reported to the owner.
package CydaZo;

public class CommandClient extends ComponentBase
{
	public boolean initializing;

	public CommandClient(Object owner, Object session)
	{
		super(owner, session);
	}

	public void setVerbose(boolean value) throws WrappedException { config("Verbose=" + value); }
	public void setMode(int value) throws WrappedException { config("Mode=" + value); }
	public void setTimeout(int value) throws WrappedException { config("Timeout=" + value); }

	public String sendCommand(String command) throws WrappedException
	{
		((ProgressListener) owner).onEvent(0, command);
		return config(command);
	}
}
