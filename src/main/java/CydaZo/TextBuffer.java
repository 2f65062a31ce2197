package CydaZo;

/**
 * A text that methods fill in for their caller.
 */
public class TextBuffer
{
	private String text = "";

	public void set(String value)
	{
		text = value == null ? "" : value;
	}

	public String get()
	{
		return text;
	}

	public void clear()
	{
		text = "";
	}

	public int length()
	{
		return text.length();
	}
}
