package CydaZo;

/**
 * Gives the SQL text of a tree part, as the part prints itself.
 */
public class SqlFormatter
{
	public String formatExpression(Expression expression)
	{
		return String.valueOf(expression);
	}

	public String formatQuery(SqlQuery query)
	{
		return String.valueOf(query);
	}
}
