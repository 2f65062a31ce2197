package CydaZo;

public class ExistsCondition extends FromClause
{
	private final QueryOperation query;

	public ExistsCondition(QueryOperation query)
	{
		this.query = query;
	}

	public QueryOperation getQuery()
	{
		return query;
	}

	@Override
	public String toString()
	{
		return "EXISTS (" + query + ")";
	}
}
