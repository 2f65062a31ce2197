// Stands in for a third-party string codec component, which cannot be had here. Its settings are
// stored and answered through config; each one is reported to the owner as data, each failure as
// an error, unless events are suppressed.
package CydaZo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringCodec extends ComponentBase
{
	public boolean suppressEvents;

	public StringCodec(Object owner, Object parent)
	{
		super(owner, parent);
	}

	public void setActive(boolean value) throws WrappedException { config("Active=" + value); }
	public void setCharset(String value) throws WrappedException { config("Charset=" + value); }
	public void setKey(byte[] value) throws WrappedException { config("Key=" + Base64.getEncoder().encodeToString(value)); }
	public void setAlgorithm(String value) throws WrappedException { config("Algorithm=" + value); }
	public void setFormat(String value) throws WrappedException { config("Format=" + value); }
	public void setStatus(String value) throws WrappedException { config("Status=" + value); }
	public void setData(byte[] value) throws WrappedException { config("Data=" + Base64.getEncoder().encodeToString(value)); }
	public void setInputText(String value) throws WrappedException { config("InputText=" + value); }
	public void setOutputText(String value) throws WrappedException { config("OutputText=" + value); }

	@Override
	protected String applySetting(ConfigValue setting) throws WrappedException
	{
		StringCodecCallback events = (StringCodecCallback) owner;
		try
		{
			String answer = super.applySetting(setting);
			String text = setting.isQuery() ? answer : setting.getValue();
			if (!suppressEvents)
			{
				events.onData(text, text.getBytes(StandardCharsets.UTF_8));
			}
			return answer;
		}
		catch (WrappedException e)
		{
			if (!suppressEvents)
			{
				events.onError(e.getCode(), e.getMessage());
			}
			throw e;
		}
	}
}
