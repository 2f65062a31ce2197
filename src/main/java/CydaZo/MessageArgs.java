package CydaZo;

/**
 * What a wrapper hands its engine: a text alone (a file name or a line), or a number with three
 * texts.
 */
public class MessageArgs
{
	public final int number;
	public final String[] values;

	public MessageArgs(String text)
	{
		this.number = 0;
		this.values = new String[] { text };
	}

	public MessageArgs(int number, String first, String second, String third)
	{
		this.number = number;
		this.values = new String[] { first, second, third };
	}
}
