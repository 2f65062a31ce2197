package CydaZo;

import java.util.List;

public class CriteriaCombiner
{
	/** Joins the conditions left to right with AND or OR, e.g. (a AND b) AND c. */
	public static FromClause combine(List<? extends Condition> criteria, LogicalOperator operator)
	{
		Condition result = criteria.get(0);
		for (int i = 1; i < criteria.size(); i++)
			result = operator == LogicalOperator.Or ? new OrCondition(result, criteria.get(i)) : new AndCondition(result, criteria.get(i));
		return (FromClause)result;
	}
}
