package CydaZo;

public class JoinValidator
{
	/** True when a table joined in the chain is nested, e.g. "a JOIN (b JOIN c)". */
	public static boolean requiresNormalization(TableRef table)
	{
		for (TableRef t = table; t.hasJoin(); t = t.getJoin().getRightTable())
			if (t.getJoin().getRightTable().isNested())
				return true;
		return false;
	}

	/**
	 * True when every join of the chain, nested ones included, is an inner or cross join: only then
	 * may the nesting be dropped without changing the rows.
	 */
	public static boolean canNormalize(TableRef table)
	{
		for (TableRef t = table; t != null; t = t.hasJoin() ? t.getJoin().getRightTable() : null)
		{
			if (t.isNested() && !canNormalize(t.getInner()))
				return false;
			if (t.hasJoin() && t.getJoin().getType() != JoinType.INNER && t.getJoin().getType() != JoinType.CROSS)
				return false;
		}
		return true;
	}
}
