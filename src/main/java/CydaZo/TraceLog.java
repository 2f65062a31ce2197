package CydaZo;

/**
 * A detail line of the trace; an internal one is not shown in explain mode.
 */
public class TraceLog
{
	private final String text;
	private final boolean internal;

	public TraceLog(String text, boolean internal)
	{
		this.text = text;
		this.internal = internal;
	}

	public String getText()
	{
		return text;
	}

	public boolean isInternal()
	{
		return internal;
	}
}
