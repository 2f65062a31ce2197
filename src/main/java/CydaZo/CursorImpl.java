package CydaZo;

/**
 * A forward-only cursor over a planned query.
 */
public class CursorImpl implements Cursor
{
	private final Query query;

	public CursorImpl(Query query)
	{
		this.query = query;
	}
}
