// Stands in for a third-party record writer component, which cannot be had here. Its settings are
// stored and answered through evaluate; appended records are counted and reported to the owner.
package CydaZo;

public class RecordWriter extends ComponentBase
{
	public boolean initializing;
	private int records = 0;

	public RecordWriter(Object owner, Object binder)
	{
		super(owner, binder);
	}

	public void setEnabled(boolean value) throws WrappedException { config("Enabled=" + value); }
	public void setConnectionString(String value) throws WrappedException { config("ConnectionString=" + value); }
	public void setPort(int value) throws WrappedException { config("Port=" + value); }
	public void setMaxRows(int value) throws WrappedException { config("MaxRows=" + value); }
	public void setDatabase(String value) throws WrappedException { config("Database=" + value); }
	public void setSchema(String value) throws WrappedException { config("Schema=" + value); }
	public void setFetchSize(int value) throws WrappedException { config("FetchSize=" + value); }
	public void setTimeout(int value) throws WrappedException { config("Timeout=" + value); }
	public void setMaxBytes(long value) throws WrappedException { config("MaxBytes=" + value); }
	public void setQuery(String value) throws WrappedException { config("Query=" + value); }
	public void setConfig(String value) throws WrappedException { config("Config=" + value); }

	/** A text alone is reported as the record's label; every record is counted. */
	public void append(MessageArgs record) throws WrappedException
	{
		NotificationSink events = (NotificationSink) owner;
		if (record.values.length == 1)
		{
			events.notifyLabel(record.values[0]);
		}
		events.notifyCount(++records);
	}

	public String evaluate(String expression) throws WrappedException
	{
		return config(expression);
	}
}
