package CydaZo;

import java.util.Arrays;

/**
 * Rewrites "a IS [NOT] DISTINCT FROM b" in a statement's WHERE into plain comparisons with the same
 * NULL-safe meaning:
 * a IS NOT DISTINCT FROM b = (a = b AND a IS NOT NULL AND b IS NOT NULL) OR (a IS NULL AND b IS NULL),
 * a IS DISTINCT FROM b = NOT (that).
 */
public class DistinctFromRewriter
{
	public void rewrite(QueryNodeHolder holder)
	{
		QueryNode node = holder.getNode();
		if (node instanceof UnionQuery)
		{
			rewrite(new QueryNodeHolder(((UnionQuery)node).getLeft()));
			rewrite(new QueryNodeHolder(((UnionQuery)node).getRight()));
			return;
		}
		node.setWhere((FromClause)rewrite(node.getWhere()));
	}

	private Condition rewrite(Condition condition)
	{
		if (condition instanceof AndCondition)
		{
			AndCondition and = (AndCondition)condition;
			return CriteriaCombiner.combine(Arrays.asList(rewrite(and.getLeft()), rewrite(and.getRight())), and.getOperator());
		}
		if (condition instanceof NotCondition)
			return new NotCondition(rewrite(((NotCondition)condition).getInner()));
		if (!(condition instanceof BinaryComparison))
			return condition;

		BinaryComparison c = (BinaryComparison)condition;
		ComparisonOperator op = c.getOperator();
		if (op != ComparisonOperator.IS_DISTINCT_FROM && op != ComparisonOperator.IS_NOT_DISTINCT_FROM)
			return c;
		Expression a = c.getLeft();
		Expression b = c.getRight();
		LiteralExpression nul = LiteralExpression.nullValue();
		Condition same = new OrCondition(
				CriteriaCombiner.combine(Arrays.asList(new BinaryComparison(a, ComparisonOperator.EQUAL, b),
						new BinaryComparison(a, ComparisonOperator.IS_NOT, nul), new BinaryComparison(b, ComparisonOperator.IS_NOT, nul)), LogicalOperator.And),
				new AndCondition(new BinaryComparison(a, ComparisonOperator.IS, nul), new BinaryComparison(b, ComparisonOperator.IS, nul)));
		return op == ComparisonOperator.IS_NOT_DISTINCT_FROM ? same : new NotCondition(same);
	}
}
