/*
 * Visitor that flattens nested table references and join chains in SELECT statements. visit
 * recurses into both sides of a union and walks each select with a QueryWalker. It then rewrites
 * every FROM entry that is nested or that JoinValidator says needs normalization, and rejects,
 * with an SQL error, any entry it cannot normalize. normalizeTable rebuilds a reference by copying
 * its properties through TableRef.builder and re-attaching its joins with QueryBuilder.join.
 */
package CydaZo;

import java.util.List;

/**
 * NormalizingVisitor executes the statement normalization of SQL.
 */
class NormalizingVisitor extends ExpressionVisitor
{
	public NormalizingVisitor(ExpressionVisitor _visitor, List<Exception> _errors)
	{
		super(_visitor,_errors);
	}

	// --------------------------------------------------------------------------------

	@Override
	public void visit(QueryNode node, VisitContext context, VisitState state) throws Exception
	{
		// Nodes that are not query operations are ignored.
		if(node instanceof QueryOperation == false)
		{
			return;
		}

		// A union is handled by normalizing each side separately; the union node itself is left
		// unchanged.
		if(node instanceof UnionQuery)
		{
			visit(((UnionQuery)node).getLeft(),context,state);
			visit(((UnionQuery)node).getRight(),context,state);
			return;
		}

		//
		// Normalize and Validate the statement
		//
		SelectQuery _select = (SelectQuery)node;

		// Every other QueryOperation reaching this point is cast to SelectQuery, and the walker
		// runs over it before the FROM list is examined.
		QueryWalker _walker  = new QueryWalker(this,errors,context,state);

		_walker.walk(_select);
		boolean     _changed = false;
		ExpressionList _tables  = _select.getTables();

		for(int i = 0; i < _tables.size(); i++)
		{
			TableRef _table = (TableRef)_tables.get(i);
			//
			// Normalize nested tables
			//
			if(_table.isNested())
			{
				// A nested entry is replaced, and the loop continues with the replacement, so the
				// join check below sees the flattened form.
				TableRef _normalized = normalizeTable(_table);
				_tables.set(i,_normalized);
				_changed = true;
				_table = _normalized;
			}
			//
			// Validate joins that need normalization
			//
			if(JoinValidator.requiresNormalization(_table))
			{
				// An entry that needs normalization but cannot be normalized aborts the visit with
				// an error that carries the statement text.
				if(JoinValidator.canNormalize(_table))
				{
					_tables.set(i,normalizeTable(_table));
					_changed = true;
				}
				else
				{
					throw ErrorFactory.create(
							new ErrorDetail.Builder()
							.setCode(0)
							.setCategory(ErrorCategory.SQL)
							.setMessage("Normalization is not supported for the SQL statement '{0}'.",new Object[] { _select.toString() } )
							.setProperty("exception.code","Normalization No Support Exception").build());
				}
			}
		}

		// The table list is written back only when at least one entry was replaced.
		if(_changed)
		{
			_select.setTables(_tables);
		}
	}

	// --------------------------------------------------------------------------------

	private static TableRef normalizeTable(TableRef element) throws Exception
	{
		// Nested references are unwrapped recursively, and an alias on the outer wrapper replaces
		// the inner table's alias on the rebuilt reference.
		TableRef _leftTable = element;

		if(element.isNested())
		{
			_leftTable = normalizeTable(element.getInner());

			if(element.isAliased())
			{
				_leftTable = TableRef.builder(_leftTable.getCatalog(),_leftTable.getSchema(),_leftTable.getName())
						.alias(element.getAlias())
						.join(_leftTable.getJoin())
						.nested(_leftTable.getInner())
						.hints(_leftTable.getHints())
						.partitions(_leftTable.getPartitions())
						.aliasColumns(_leftTable.getAliasColumns())
						.tableSample(_leftTable.getTableSample())
						.build();
			}
		}
		else
		{
			// copy the table
			_leftTable = TableRef.builder(element.getCatalog(),element.getSchema(),element.getName())
					.alias(element.getAlias())
					.join(null)
					.nested(null)
					.hints(element.getHints())
					.partitions(element.getPartitions())
					.aliasColumns(element.getAliasColumns())
					.tableSample(element.getTableSample())
					.build();
		}

		// The copy made above carries no join, so the joins are re-added here. The outer join and
		// every join collected from its right side are attached in order, and each right side is
		// unwrapped to its innermost table and copied without join or nesting. Calling
		// QueryBuilder.join on the running result each time gives a left-deep chain that keeps
		// each join's type, condition, USING columns and natural flag.
		if(JoinValidator.canNormalize(element))
		{
			ExpressionList _joins = new ExpressionList();

			// get the joins from outer joinlist
			if(element.hasJoin())
			{
				_joins.add(element.getJoin());
				JoinUtils.collectJoins(_joins,element.getJoin().getRightTable());
			}

			for(int i = 0; i < _joins.size(); i++)
			{
				JoinClause _join = (JoinClause)_joins.get(i);

				TableRef _end = _join.getRightTable();
				while(_end.isNested())
				{
					_end = _end.getInner();
				}

				_leftTable = QueryBuilder.join(_leftTable, TableRef.builder(_end.getCatalog(),_end.getSchema(),_end.getName())
						.alias(_end.getAlias())
						.join(null)
						.nested(null)
						.hints(_end.getHints())
						.partitions(_end.getPartitions())
						.aliasColumns(_end.getAliasColumns())
						.tableSample(_end.getTableSample())
						.build()
						, _join.getType(), _join.getCondition(), _join.getUsingColumns(), _join.isNatural());
			}
		}
		else
		{
			// Otherwise only the direct join is re-attached, and a nested right side is first
			// normalized recursively.
			JoinClause _join = element.getJoin();

			TableRef _right = _join.getRightTable();
			if(_right != null && _right.isNested())
			{
				_right = normalizeTable(_right);
			}

			_leftTable = QueryBuilder.join(_leftTable, _right, _join.getType(), _join.getCondition(), _join.getUsingColumns(), _join.isNatural());
		}

		return _leftTable;
	}

	// --------------------------------------------------------------------------------
}
