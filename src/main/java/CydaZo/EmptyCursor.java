package CydaZo;

/**
 * A cursor with no query behind it.
 */
public class EmptyCursor implements Cursor
{
	private final CursorType type;

	public EmptyCursor(CursorType type)
	{
		this.type = type;
	}
}
