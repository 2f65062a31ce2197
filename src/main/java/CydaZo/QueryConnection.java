package CydaZo;

/**
 * A connection that runs statements; a statement's session.
 */
public class QueryConnection
{
	private final ConnectionContext context = new ConnectionContext(this);

	public ConnectionContext getContext()
	{
		return context;
	}
}
