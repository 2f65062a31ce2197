package CydaZo;

public class ConnectionContext
{
	private final QueryConnection connection;

	public ConnectionContext(QueryConnection connection)
	{
		this.connection = connection;
	}

	public QueryConnection getConnection()
	{
		return connection;
	}
}
