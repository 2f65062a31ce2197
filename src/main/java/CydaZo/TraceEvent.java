package CydaZo;

/**
 * An event that opens a trace entry: its text and priority, whether it is timed, and whether it
 * is suppressed (skipped with everything under it in explain mode).
 */
public class TraceEvent
{
	private final String text;
	private final TracePriority priority;
	private final boolean timed;
	private final boolean suppressed;

	public TraceEvent(String text, TracePriority priority, boolean timed, boolean suppressed)
	{
		this.text = text;
		this.priority = priority;
		this.timed = timed;
		this.suppressed = suppressed;
	}

	public String getText()
	{
		return text;
	}

	public TracePriority getPriority()
	{
		return priority;
	}

	public boolean isTimed()
	{
		return timed;
	}

	public boolean isSuppressed()
	{
		return suppressed;
	}
}
