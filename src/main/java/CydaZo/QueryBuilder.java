package CydaZo;

import java.util.Arrays;
import java.util.List;

public class QueryBuilder
{
	/** Joins right to the end of left's join chain and returns left. */
	public static TableRef join(TableRef left, TableRef right, JoinType type, Condition condition, List<String> usingColumns, boolean natural)
	{
		left.addJoin(new JoinClause(type, right, condition, usingColumns, natural));
		return left;
	}

	/** A join from left to right, for QueryOperation.addJoin to put at the end of the chain. */
	public static JoinClause join(TableRef left, TableRef right, JoinType type, boolean natural, boolean lateral, Condition condition)
	{
		return new JoinClause(type, right, condition, null, natural);
	}

	/**
	 * The condition with the columns of the predicate's first table pointed at its second table,
	 * ANDed to other when there is one.
	 */
	public static Condition join(Condition condition, Condition other, JoinPredicate predicate)
	{
		Condition result = (Condition)repoint(condition, predicate);
		return other == null ? result : new AndCondition(other, result);
	}

	private static Expression repoint(Expression e, JoinPredicate predicate)
	{
		if (e instanceof ColumnRef)
		{
			ColumnRef column = (ColumnRef)e;
			if (column.getTableRef() != null && PropertyUtils.equalsIgnoreCase(predicate.from.getAlias(), column.getTableRef().getAlias()))
				return new ColumnRef(predicate.to, column.getName());
		}
		else if (e instanceof AndCondition)
		{
			AndCondition and = (AndCondition)e;
			return CriteriaCombiner.combine(Arrays.asList((Condition)repoint(and.getLeft(), predicate), (Condition)repoint(and.getRight(), predicate)), and.getOperator());
		}
		else if (e instanceof NotCondition)
		{
			return new NotCondition((Condition)repoint(((NotCondition)e).getInner(), predicate));
		}
		else if (e instanceof BinaryComparison)
		{
			BinaryComparison c = (BinaryComparison)e;
			return new BinaryComparison(repoint(c.getLeft(), predicate), c.getOperator(), c.getQuantifier(), repoint(c.getRight(), predicate));
		}
		return e;
	}

	/** True for a table name the state names as reserved: such a table has no column metadata. */
	public static boolean isReservedName(String name, VisitState state)
	{
		return state != null && name != null && state.reservedNames.contains(name);
	}
}
