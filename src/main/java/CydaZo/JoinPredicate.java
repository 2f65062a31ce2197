package CydaZo;

/**
 * Re-points the columns of one table at another, e.g. from an inner query's table to the derived
 * table that now holds it.
 */
public class JoinPredicate
{
	final TableRef from;
	final TableRef to;

	public JoinPredicate(TableRef from, TableRef to)
	{
		this.from = from;
		this.to = to;
	}
}
