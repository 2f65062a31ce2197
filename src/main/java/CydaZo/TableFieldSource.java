package CydaZo;

/**
 * A value given by a subquery, e.g. the scalar subquery of a select-list column.
 */
public class TableFieldSource extends Condition
{
	private final QueryOperation query;

	public TableFieldSource(QueryOperation query)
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
		return "(" + query + ")";
	}
}
