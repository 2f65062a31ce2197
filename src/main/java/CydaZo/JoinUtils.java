package CydaZo;

public class JoinUtils
{
	/** Adds the joins of the table's chain in order, those inside a nested table first. */
	public static void collectJoins(ExpressionList joins, TableRef table)
	{
		if (table.isNested())
			collectJoins(joins, table.getInner());
		if (table.hasJoin())
		{
			joins.add(table.getJoin());
			collectJoins(joins, table.getJoin().getRightTable());
		}
	}
}
