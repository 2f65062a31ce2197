// Stands in for a third-party XML engine component, which cannot be had here. Its settings are
// stored and answered through getValue; written text and elements are reported to the owner.
package CydaZo;

public class XmlEngine extends ComponentBase
{
	public boolean building;

	public XmlEngine(Object owner, Object bound)
	{
		super(owner, bound);
	}

	public void setEnabled(boolean value) throws WrappedException { config("Enabled=" + value); }
	public void setPrefix(String value) throws WrappedException { config("Prefix=" + value); }
	public void setIndent(int value) throws WrappedException { config("Indent=" + value); }
	public void setSuffix(String value) throws WrappedException { config("Suffix=" + value); }
	public void setPretty(boolean value) throws WrappedException { config("Pretty=" + value); }
	public void setDepth(int value) throws WrappedException { config("Depth=" + value); }
	public void setWidth(int value) throws WrappedException { config("Width=" + value); }

	/** A text alone is reported as text; otherwise as an element entry with its identifier. */
	public void write(MessageArgs data) throws WrappedException
	{
		ResultListener events = (ResultListener) owner;
		if (data.values.length == 1)
		{
			events.onText(data.values[0]);
		}
		else
		{
			events.onEntry(data.number, data.values[0]);
		}
	}

	public String getValue(String id) throws WrappedException
	{
		return config(id);
	}
}
