// Stands in for a third-party session codec component, which cannot be had here. Its settings are
// stored and answered through config; it raises no events.
package CydaZo;

import java.util.Base64;

public class SessionCodec extends ComponentBase
{
	public boolean suppressEvents;

	public SessionCodec(Object owner, Object parent)
	{
		super(owner, parent);
	}

	public void setActive(boolean value) throws WrappedException { config("Active=" + value); }
	public void setData(byte[] value) throws WrappedException { config("Data=" + Base64.getEncoder().encodeToString(value)); }
	public void setMode(int value) throws WrappedException { config("Mode=" + value); }
	public void setInputText(String value) throws WrappedException { config("InputText=" + value); }
	public void setOutputText(String value) throws WrappedException { config("OutputText=" + value); }
}
