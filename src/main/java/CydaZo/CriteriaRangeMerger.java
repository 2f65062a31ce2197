package CydaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges redundant range comparisons on the same column inside a WHERE clause made only of ANDs or
 * only of ORs, e.g. "A1 > 10 AND A1 > 5" keeps just "A1 > 10".
 */
public class CriteriaRangeMerger extends ExpressionVisitor
{
	private final QueryNode table;

	public CriteriaRangeMerger(ExpressionVisitor parent, List<Exception> exceptions, QueryNode table)
	{
		super(parent, exceptions);
		this.table = table;
	}

	@Override
	public void visit(QueryNode queryNode, VisitContext context, VisitState state)
		throws Exception
	{
		// Only query operations are rewritten; any other node is left untouched.
		if (!(queryNode instanceof QueryOperation))
			return;

		// Each side of a union has its own WHERE clause, so each is merged separately.
		if (queryNode instanceof UnionQuery)
		{
			UnionQuery union = (UnionQuery)queryNode;
			visit(union.getLeft(), context, state);
			visit(union.getRight(), context, state);
			return;
		}

		SelectQuery query = (SelectQuery)queryNode;
		// Nested queries are walked first, so inner WHERE clauses are merged before this one.
		QueryWalker walker = new QueryWalker(this, errors, context, state);
		walker.walk(query);

		FromClause where = query.getWhere();
		// A single comparison has nothing to merge with.
		if (where == null || where instanceof BinaryComparison)
			return;

		LogicalOperator logicalOperator = LogicalOperator.Unknown;
		// Mixed AND/OR trees are skipped: redundancy rules differ by operator and cannot be
		// applied across both.
		if (isPureOperator(where, LogicalOperator.And))
		{
			logicalOperator = LogicalOperator.And;
		}
		else if (isPureOperator(where, LogicalOperator.Or))
		{
			logicalOperator = LogicalOperator.Or;
		}

		if (logicalOperator == LogicalOperator.Unknown)
			return;

		// Holds the surviving comparisons of one pass, in tree order; the merged WHERE is rebuilt
		// from it.
		ArrayList<CriteriaEntry> comparisons = new ArrayList<CriteriaEntry>();
		ArrayList<ComparisonOperator> biggerOperators = new ArrayList<ComparisonOperator>();

		boolean changed = false;
		biggerOperators.add(ComparisonOperator.BIGGER);// ">";
		biggerOperators.add(ComparisonOperator.BIGGER_EQUAL);// ">=";
		// The ">" pass runs first; its rebuilt clause is the input of the "<" pass, so both passes
		// see every comparison.
		if (collectComparisons(where, biggerOperators, new BiggerCriteriaComparator(), comparisons,
			logicalOperator, context, state))
		{
			changed = true;
			where = combineCriteria(comparisons, logicalOperator);
		}

		// The list is reused by the second pass and must start empty, or first-pass entries would
		// be combined twice.
		comparisons.clear();

		ArrayList<ComparisonOperator> smallerOperators = new ArrayList<ComparisonOperator>();
		smallerOperators.add(ComparisonOperator.SMALLER);// "<";
		smallerOperators.add(ComparisonOperator.SMALLER_EQUAL);// "<=";
		if (collectComparisons(where, smallerOperators, new SmallerCriteriaComparator(), comparisons,
			logicalOperator, context, state))
		{
			changed = true;
			where = combineCriteria(comparisons, logicalOperator);
		}

		// The query is replaced only when a pass reported a merge; otherwise the original tree
		// stays as it was.
		if (changed)
		{
			query.setWhere(where);
		}
	}

	/**
	 * True when every AndCondition in the tree uses the given operator; leaves that are not
	 * AndConditions count as pure.
	 */
	private boolean isPureOperator(FromClause where, LogicalOperator logicalOperator)
	{
		if (where instanceof AndCondition)
		{
			AndCondition ac = (AndCondition)where;
			if (logicalOperator != ac.getOperator())
				return false;

			if (ac.getLeft() instanceof FromClause)
			{
				if (!isPureOperator((FromClause)ac.getLeft(), logicalOperator))
					return false;
			}
			if (ac.getRight() instanceof FromClause)
			{
				if (!isPureOperator((FromClause)ac.getRight(), logicalOperator))
					return false;
			}
		}
		return true;
	}

	/**
	 * Flattens the AND/OR tree into its conditions, dropping whichever of two same-column,
	 * same-direction constant comparisons is redundant. Returns true if any pair was merged.
	 */
	private boolean collectComparisons(Condition where, ArrayList<ComparisonOperator> operators,
		CriteriaComparator comparer, ArrayList<CriteriaEntry> comparisons, LogicalOperator logicalOperator,
		VisitContext context, VisitState state)
	{
		if (where instanceof BinaryComparison)
		{
			BinaryComparison comp = (BinaryComparison)where;
			boolean isMatch = false;
			ComparisonOperator operator = comp.getOperator();

			boolean add = true;
			String columnName = null;
			CriteriaEntry entry = null;
			// Only "column op constant" with an operator of this pass is a merge candidate; every
			// other comparison is kept unchanged with byColumn false.
			if (containsOperator(operator, operators))
			{
				if (comp.getLeft() instanceof ColumnRef)
				{
					columnName = ((ColumnRef)comp.getLeft()).getColumnName();

					if (comp.getRight() instanceof LiteralExpression)
					{
						LiteralExpression expr = (LiteralExpression)comp.getRight();
						if (expr.isConstant())
						{
							entry = new CriteriaEntry(comp, columnName, true);
							// Scanning from the end finds the latest partner; since each merge
							// leaves one survivor per column, at most one partner exists.
							for (int i = comparisons.size() - 1; i >= 0; i--)
							{
								CriteriaEntry crit = comparisons.get(i);
								if (crit.isByColumn() && PropertyUtils.equalsIgnoreCase(columnName, crit.getColumnName()))
								{
									// have found the criteria meeting the both conditions of the
									// same column and the same direction, such as ">" or ">=",
									// then compare them.
									if (containsOperator(((BinaryComparison)crit.getCriteria()).getOperator(), operators))
									{
										// If the column type cannot be found or the values cannot
										// be compared, both comparisons are kept.
										try
										{
											int columnType = findColumnType(columnName, context, state);
											if (comparer.isRedundant(comp, (BinaryComparison)crit.getCriteria(), columnType, logicalOperator))
											{
												// the earlier partner is redundant and is excluded
												comparisons.remove(i);
												isMatch = true;
											}
											else
											{
												// the current criteria is redundant, it should not be
												// added to the comparisons, and the for loop should break
												add = false;
												isMatch = true;
											}
											break;// the for loop of i
										}
										catch (Exception ex)
										{
										}
									}
								}
							}
						}
					}
				}
			}

			if (add)
			{
				// Comparisons that are not candidates are still added so the rebuilt clause keeps
				// them.
				comparisons.add(entry != null ? entry : new CriteriaEntry(comp, columnName, false));
			}

			return isMatch;
		}
		else if (where instanceof AndCondition)
		{
			AndCondition andCriteria = (AndCondition)where;
			boolean left = collectComparisons(andCriteria.getLeft(), operators, comparer,
				comparisons, logicalOperator, context, state);
			boolean right = collectComparisons(andCriteria.getRight(), operators, comparer,
				comparisons, logicalOperator, context, state);
			return left || right;
		}
		else
		{
			// Any other condition is kept as it is.
			comparisons.add(new CriteriaEntry(where, null, false));
			return false;
		}

	}

	/**
	 * Returns the column's SQL type for the comparer; reserved table names give -99 without
	 * a metadata lookup.
	 */
	private int findColumnType(String columnName, VisitContext context, VisitState state)
		throws Exception
	{
		TableRef tableRef = table.getTableRef();
		String name = tableRef.getName();
		if (QueryBuilder.isReservedName(name, state))
			return -99;

		ColumnMeta[] columnMetas = context.getColumns(tableRef.getCatalog(), tableRef.getSchema(), name);

		for (int i = 0; i < columnMetas.length; i++)
		{
			ColumnMeta meta = columnMetas[i];
			if (PropertyUtils.equalsIgnoreCase(columnName, meta.getName()))
			{
				return meta.getType();
			}
		}
		// Throwing here makes the caller keep both comparisons instead of merging.
		throw ErrorFactory.create("The column meta is not found!");
	}

	private boolean containsOperator(ComparisonOperator operator, ArrayList<ComparisonOperator> ops)
	{
		for (int i = 0; i < ops.size(); i++)
			if (operator == ops.get(i))
				return true;

		return false;
	}

	/**
	 * Rebuilds one clause from the surviving comparisons, joined by the given logical operator.
	 */
	private FromClause combineCriteria(ArrayList<CriteriaEntry> comparisons,
		LogicalOperator logicalOperator)
	{
		List<Condition> criteria = new ArrayList<Condition>();
		for (int i = 0; i < comparisons.size(); i++)
		{
			criteria.add(comparisons.get(i).getCriteria());
		}

		return CriteriaCombiner.combine(criteria, logicalOperator);
	}

	/**
	 * One condition plus its column; byColumn is true only for "column op constant" entries that
	 * may be merged.
	 */
	class CriteriaEntry
	{
		private Condition criteria;
		private String columnName;
		private boolean byColumn;

		public CriteriaEntry(Condition criteria, String columnName, boolean byColumn)
		{
			this.criteria = criteria;
			this.columnName = columnName;
			this.byColumn = byColumn;
		}

		public Condition getCriteria()
		{
			return criteria;
		}

		public String getColumnName()
		{
			return columnName;
		}

		public boolean isByColumn()
		{
			return byColumn;
		}
	}

	/**
	 * Decides for "<"/"<=" pairs: true drops the earlier criteria2, false drops the new criteria1.
	 */
	class SmallerCriteriaComparator extends CriteriaComparator
	{
		public SmallerCriteriaComparator()
		{
			ignoreCase = true;
			ignoreEquals = true;
		}

		@Override
		public boolean isRedundant(BinaryComparison criteria1, BinaryComparison criteria2,
			int columnType, LogicalOperator logicalOperator)
			throws Exception
		{
			// Compares the constants of criteria1 (new) and criteria2 (earlier) using the column's
			// type.
			Result result = compare(criteria1.getRight(), criteria2.getRight(), columnType);
			if (result == Result.NOT_COMPARABLE)
				throw ErrorFactory.create("The criteria can't be compared!");

			if (logicalOperator == LogicalOperator.And)
			{
				if (result == Result.GREATER)
					// A1 < 10 AND A1 < 5 : no 10 no 5 =>可以消去<10
					return false;
				else if (result == Result.EQUAL)
				{
					// A1 <= 3 AND A1 < 3 =>可以消去A1 <= 3
					ComparisonOperator operator1 = criteria1.getOperator();
					ComparisonOperator operator2 = criteria2.getOperator();
					if (operator1 == ComparisonOperator.SMALLER
						&& operator2 == ComparisonOperator.SMALLER_EQUAL)
						// A1 < 3 AND A1 <= 3 : no 3 with 3 =>可以消去<=3
						return true;
					else if (operator1 == ComparisonOperator.SMALLER_EQUAL
						&& operator2 == ComparisonOperator.SMALLER)
						// A1 <= 3 AND A1 < 3 : yes 3 with 3 =>可以消去<=3
						return false;
					else
						return false;
				}
				else
					return true;
			}
			else if (logicalOperator == LogicalOperator.Or)
			{
				if (result == Result.GREATER)
					// A1 < 10 OR A1 < 5 : yes 10 yes 5 =>可以消去<5
					return true;
				else if (result == Result.EQUAL)
				{
					// A1 <= 3 OR A1 < 3 =>可以消去A1 < 3
					ComparisonOperator operator1 = criteria1.getOperator();
					ComparisonOperator operator2 = criteria2.getOperator();
					if (operator1 == ComparisonOperator.SMALLER
						&& operator2 == ComparisonOperator.SMALLER_EQUAL)
						// A1 < 3 OR A1 <= 3 : yes 3 with 3 =>可以消去<3
						return false;
					else if (operator1 == ComparisonOperator.SMALLER_EQUAL
						&& operator2 == ComparisonOperator.SMALLER)
						// A1 <= 3 OR A1 < 3 : no 3 with 3 =>可以消去<3
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else
				throw ErrorFactory.create("Not Supported!");
		}
	}

	/**
	 * Decides for ">"/">=" pairs: true drops the earlier criteria2, false drops the new criteria1.
	 */
	class BiggerCriteriaComparator extends CriteriaComparator
	{
		public BiggerCriteriaComparator()
		{
			ignoreCase = true;
			ignoreEquals = true;
		}

		@Override
		public boolean isRedundant(BinaryComparison criteria1, BinaryComparison criteria2,
			int columnType, LogicalOperator logicalOperator)
			throws Exception
		{
			// Under AND the larger bound is kept, under OR the smaller; with equal values the
			// strict operator wins under AND and the inclusive one under OR.
			Result result = compare(criteria1.getRight(), criteria2.getRight(), columnType);
			if (result == Result.NOT_COMPARABLE)
				throw ErrorFactory.create("The criteria can't be compared!");

			if (logicalOperator == LogicalOperator.And)
			{
				if (result == Result.GREATER)
					// A1 > 10 AND A1 > 5 : yes 10 yes 5 =>可以消去>5
					return true;
				else if (result == Result.EQUAL)
				{
					// A1 >= 5 AND A1 > 5 =>可以消去A1 >= 5
					ComparisonOperator operator1 = criteria1.getOperator();
					ComparisonOperator operator2 = criteria2.getOperator();
					if (operator1 == ComparisonOperator.BIGGER
						&& operator2 == ComparisonOperator.BIGGER_EQUAL)
						// A1 > 5 AND A1 >= 5 : no 5 with 5 =>可以消去>=5
						return true;
					else if (operator1 == ComparisonOperator.BIGGER_EQUAL
						&& operator2 == ComparisonOperator.BIGGER)
						// A1 >= 5 AND A1 > 5 : yes 5 with 5 =>可以消去>=5
						return false;
					else
						return false;
				}
				else
					return false;
			}
			else if (logicalOperator == LogicalOperator.Or)
			{
				if (result == Result.GREATER)
					// A1 > 10 OR A1 > 5 : no 10 no 5 =>可以消去>10
					return false;
				else if (result == Result.EQUAL)
				{
					// A1 >= 5 OR A1 > 5 =>可以消去 A1 > 5
					ComparisonOperator operator1 = criteria1.getOperator();
					ComparisonOperator operator2 = criteria2.getOperator();
					if (operator1 == ComparisonOperator.BIGGER
						&& operator2 == ComparisonOperator.BIGGER_EQUAL)
						// A1 > 5 OR A1 >= 5 : yes 5 with 5 =>可以消去>5
						return false;
					else if (operator1 == ComparisonOperator.BIGGER_EQUAL
						&& operator2 == ComparisonOperator.BIGGER)
						// A1 >= 5 OR A1 > 5 : no 5 with 5 =>可以消去>5
						return true;
					else
						return false;
				}
				else
					// A1 > 10 OR A1 > 5 : no 10 no 5 =>可以消去>10
					return true;
			}
			else
				throw ErrorFactory.create("Not Supported!");
		}
	}

}
