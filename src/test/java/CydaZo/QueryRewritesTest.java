package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class QueryRewritesTest
{
	private final List<Exception> errors = new ArrayList<>();

	private static TableRef table(String name, String alias)
	{
		return TableRef.builder(null, null, name).alias(alias).build();
	}

	private static ColumnRef col(String name)
	{
		return new ColumnRef(null, name);
	}

	private static LiteralExpression num(String value)
	{
		return new LiteralExpression(LiteralType.NUMBER, value);
	}

	private static BinaryComparison cmp(String column, ComparisonOperator op, Expression value)
	{
		return new BinaryComparison(col(column), op, value);
	}

	private static ExpressionList list(Object... items)
	{
		ExpressionList list = new ExpressionList();
		for (Object item : items)
			list.add(item);
		return list;
	}

	private static SelectQuery select(FromClause where, TableRef table, Object... columns)
	{
		return new SelectQuery(list(columns), where, table);
	}

	@Test
	void columnRenamerNumbersEachUnionSide() throws Exception
	{
		SelectQuery left = select(null, table("t", null), new ColumnExpression("a", null, null, false, null, null),
				new ColumnExpression("b", "x", null, true, null, null), new FunctionCall("MAX", list(col("c"))));
		UnionQuery union = new UnionQuery(left, select(null, table("u", null), new ColumnExpression("d", null, "u", false, null, null)));
		new ColumnRenamer(null, errors).visit(union, null, null);
		assertEquals("SELECT a AS c1, b AS x, MAX(c) AS c2 FROM t UNION SELECT u.d AS c1 FROM u", union.toString());
	}

	private String merge(FromClause where, int type) throws Exception
	{
		VisitContext context = new VisitContext();
		context.addTable(null, null, "t", new ColumnMeta("A1", type, false));
		SelectQuery query = select(where, table("t", null), col("A1"));
		new CriteriaRangeMerger(null, errors, query).visit(query, context, null);
		return query.getWhere().toString();
	}

	@Test
	void criteriaRangeMergerKeepsTheTighterBound() throws Exception
	{
		ComparisonOperator gt = ComparisonOperator.BIGGER, ge = ComparisonOperator.BIGGER_EQUAL;
		ComparisonOperator lt = ComparisonOperator.SMALLER, le = ComparisonOperator.SMALLER_EQUAL;
		int integer = Types.INTEGER;
		assertEquals("A1 > 10 AND B < 3", merge(new AndCondition(new AndCondition(cmp("A1", gt, num("10")), cmp("B", lt, num("3"))), cmp("A1", gt, num("5"))), integer));
		assertEquals("A1 > 5", merge(new OrCondition(cmp("A1", gt, num("10")), cmp("A1", gt, num("5"))), integer));
		assertEquals("A1 >= 2 AND A1 < 5", merge(new AndCondition(new AndCondition(cmp("A1", lt, num("10")), cmp("A1", ge, num("2"))), cmp("A1", lt, num("5"))), integer));
		assertEquals("A1 > 5 AND NOT (B = 2)", merge(new AndCondition(new AndCondition(cmp("A1", gt, num("1")), cmp("A1", gt, num("5"))), new NotCondition(cmp("B", ComparisonOperator.EQUAL, num("2")))), integer));
		// a WHERE parsed from SQL text is merged as well
		Query parsed = new SqlQuery(null, new QueryRequest("SELECT A1 FROM t WHERE A1 > 1 AND A1 > 5 AND A1 < 10")).plan();
		assertEquals("A1 > 5 AND A1 < 10", merge(parsed.getTable().getOperation().getWhere(), integer));
		// equal bounds: the strict operator survives AND, the inclusive one OR, in either order
		assertEquals("A1 > 5", merge(new AndCondition(cmp("A1", ge, num("5")), cmp("A1", gt, num("5"))), integer));
		assertEquals("A1 > 5", merge(new AndCondition(cmp("A1", gt, num("5")), cmp("A1", ge, num("5"))), integer));
		assertEquals("A1 <= 3", merge(new OrCondition(cmp("A1", le, num("3")), cmp("A1", lt, num("3"))), integer));
		assertEquals("A1 <= 3", merge(new OrCondition(cmp("A1", lt, num("3")), cmp("A1", le, num("3"))), integer));
		// the column's type decides: as text '9' is above '10'
		LiteralExpression nine = new LiteralExpression(LiteralType.STRING, "9"), ten = new LiteralExpression(LiteralType.STRING, "10");
		assertEquals("A1 > '9'", merge(new AndCondition(cmp("A1", gt, nine), cmp("A1", gt, ten)), Types.VARCHAR));
		assertEquals("A1 > '10'", merge(new AndCondition(cmp("A1", gt, nine), cmp("A1", gt, ten)), Types.INTEGER));
		// a mixed AND/OR tree, and a column with no metadata, are left alone
		String mixed = "A1 > 10 AND (A1 > 5 OR B < 3)";
		assertEquals(mixed, merge(new AndCondition(cmp("A1", gt, num("10")), new OrCondition(cmp("A1", gt, num("5")), cmp("B", lt, num("3")))), integer));
		assertEquals("B > 1 AND B > 2", merge(new AndCondition(cmp("B", gt, num("1")), cmp("B", gt, num("2"))), integer));
	}

	@Test
	void nestedQueryRewriterJoinsACorrelatedCount() throws Exception
	{
		TableRef c = table("customers", "c"), o = table("orders", "o");
		SelectQuery inner = select(new BinaryComparison(new ColumnRef(o, "cid"), ComparisonOperator.EQUAL, new ColumnRef(c, "id")),
				o, new FunctionCall("COUNT", list(col("*"))));
		SelectQuery outer = select(null, c, new ColumnExpression("name", null, "c", false, null, null),
				new ColumnExpression(new TableFieldSource(inner), "n"));
		new NestedQueryRewriter(null, errors).visit(outer, null, null);
		assertEquals("SELECT c.name, CASE WHEN NESTED_QUERY1.n IS NOT NULL THEN NESTED_QUERY1.n ELSE 0 END AS n"
				+ " FROM customers AS c LEFT JOIN (SELECT COUNT(*) AS n, o.cid FROM orders AS o GROUP BY o.cid) AS NESTED_QUERY1"
				+ " ON NESTED_QUERY1.cid = c.id", outer.toString());
		assertTrue(errors.isEmpty());
	}

	@Test
	void normalizingVisitorFlattensNestedJoinsOrFails() throws Exception
	{
		BinaryComparison ab = new BinaryComparison(col("a.x"), ComparisonOperator.EQUAL, col("b.x"));
		BinaryComparison bc = new BinaryComparison(col("b.x"), ComparisonOperator.EQUAL, col("c.x"));
		TableRef nested = TableRef.builder(null, null, null).nested(QueryBuilder.join(table("b", null), table("c", null), JoinType.INNER, bc, null, false)).build();
		SelectQuery query = select(null, QueryBuilder.join(table("a", null), nested, JoinType.INNER, ab, null, false), col("*"));
		new NormalizingVisitor(null, errors).visit(query, null, null);
		assertEquals("SELECT * FROM a INNER JOIN b ON a.x = b.x INNER JOIN c ON b.x = c.x", query.toString());

		nested = TableRef.builder(null, null, null).nested(QueryBuilder.join(table("b", null), table("c", null), JoinType.INNER, bc, null, false)).build();
		SelectQuery outer = select(null, QueryBuilder.join(table("a", null), nested, JoinType.LEFT, ab, null, false), col("*"));
		ProcessingException e = assertThrows(ProcessingException.class, () -> new NormalizingVisitor(null, errors).visit(outer, null, null));
		assertEquals("Normalization is not supported for the SQL statement 'SELECT * FROM a LEFT JOIN (b INNER JOIN c ON b.x = c.x) ON a.x = b.x'.", e.getMessage());
	}

	@Test
	void isNullBecomesCase() throws Exception
	{
		IsNullCaseRewriter rewriter = new IsNullCaseRewriter();
		FunctionCall call = new FunctionCall("isnull", "f", list(col("a")));
		assertTrue(rewriter.matches(call));
		assertFalse(rewriter.matches(new FunctionCall("ISNULL", list(col("a"), col("b")))));
		assertEquals("CASE WHEN a IS NULL THEN 1 ELSE 0 END AS f", rewriter.rewrite(call).toString());
		assertEquals("CASE WHEN (a AND b) IS NULL THEN 1 ELSE 0 END", rewriter.rewrite(new FunctionCall("ISNULL", list(new AndCondition(col("a"), col("b"))))).toString());
	}

	@Test
	void distinctFromRuleWritesNullSafeComparisons()
	{
		SelectQuery query = select(new AndCondition(cmp("a", ComparisonOperator.IS_DISTINCT_FROM, col("b")),
				cmp("c", ComparisonOperator.IS_NOT_DISTINCT_FROM, num("1"))), table("t", null), col("a"));
		new DistinctFromRule(null, errors).visit(query, null);
		assertEquals("NOT ((a = b AND a IS NOT NULL AND b IS NOT NULL) OR (a IS NULL AND b IS NULL))"
				+ " AND ((c = 1 AND c IS NOT NULL AND 1 IS NOT NULL) OR (c IS NULL AND 1 IS NULL))", query.getWhere().toString());
	}

	@Test
	void removeDistinctRuleNeedsAUniqueColumn()
	{
		VisitContext context = new VisitContext();
		context.addTable(null, null, "users", new ColumnMeta("id", Types.INTEGER, true), new ColumnMeta("name", Types.VARCHAR, false));
		SelectQuery byName = select(null, table("users", null), col("name"));
		SelectQuery byId = select(null, table("users", null), col("name"), col("ID"));
		byName.setDistinct(true);
		byId.setDistinct(true);
		new RemoveDistinctRule(context, errors).visit(new UnionQuery(byName, byId), null);
		assertEquals("SELECT DISTINCT name FROM users UNION SELECT name, ID FROM users", new UnionQuery(byName, byId).toString());
	}

	@Test
	void quantifiedComparisonSubqueryMustGiveOneColumn()
	{
		ComparisonQuantifierValidator validator = new ComparisonQuantifierValidator(null, errors);
		SelectQuery one = select(null, table("t", null), col("x"));
		BinaryComparison ok = new BinaryComparison(col("a"), ComparisonOperator.BIGGER, "ANY", new TableFieldSource(one));
		assertTrue(validator.accepts(ok));
		assertFalse(validator.accepts(cmp("a", ComparisonOperator.BIGGER, num("1"))));
		validator.visit(ok, null);
		assertTrue(errors.isEmpty());
		validator.visit(new BinaryComparison(col("a"), ComparisonOperator.EQUAL, "ALL", new TableFieldSource(select(null, table("t", null), col("x"), col("y")))), null);
		assertEquals("The subquery of 'a = ALL (SELECT x, y FROM t)' must give exactly one column.", errors.get(0).getMessage());
	}

	@Test
	void addColumnStatementAndQueryError()
	{
		AddColumnStatement add = new AddColumnStatement(list(new ColumnDefinition("a", "INT"), new ColumnDefinition("b", "DATE")), false, true);
		add.table = table("t", null);
		assertEquals("ALTER TABLE t ADD COLUMN IF NOT EXISTS a INT, ADD COLUMN IF NOT EXISTS b DATE", add.toString());

		QueryError error = new QueryError(add, "bad column", 12);
		QueryError outer = error.wrap(null, null, 13);
		assertSame(error, outer.getParent());
		assertEquals("Query error 13", outer.toString());
		assertEquals("Query error 12: [bad column]\r\n\t(query): ALTER TABLE t ADD COLUMN IF NOT EXISTS a INT, ADD COLUMN IF NOT EXISTS b DATE", error.toString());
	}
}
