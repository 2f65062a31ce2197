package CydaZo;

import java.util.List;

/**
 * Pass that converts correlated scalar subqueries in the SELECT-list into LEFT JOINs on grouped derived tables
 */
public class NestedQueryRewriter extends ExpressionVisitor
{
    private int aliasCounter = 1;

    //------------------------------------------------------------------------------------------------------//
    public NestedQueryRewriter(final ExpressionVisitor parent, List<Exception> errors)
    {
        super(parent, errors);
    }

    /**
     * Unions are rewritten on each side separately. Queries with GROUP BY are left untouched,
     * since the rewrite adds grouping of its own.
     */
    @Override
    public void visit(QueryNode statement, VisitContext context, VisitState state) throws Exception
    {
        // ONLY QUERY OPERATIONS ARE HANDLED
        if (statement instanceof QueryOperation == false)
            return;

        // HANDLE UNION LEFT/RIGHT SUBQUERIES SEPARATELY
        if (statement instanceof UnionQuery)
        {
            this.visit(((UnionQuery) statement).getLeft(), context, state);
            this.visit(((UnionQuery) statement).getRight(), context, state);
            return;
        }

        SelectQuery select = (SelectQuery) statement;

        // PRESCAN FOR PREPROCESSED EXPRESSIONS
        QueryWalker walker = new QueryWalker(this, errors, context, state);
        walker.walk(select);

        // SKIP STATEMENTS WITH GROUP BY CLAUSE
        ExpressionList groupBy = select.getGroupBy();
        if (groupBy != null&&groupBy.size()>0)
            return;

        // CHECK STATEMENT COLUMNS FOR ANY SUBQUERIES
        ExpressionList columns = select.getColumns();
        for (int i = 0; i < columns.size(); i++)
        {
            Expression expr = (Expression) columns.get(i);
            // A plain column has no source and is left as it is.
            if (expr instanceof ColumnExpression == false || ((ColumnExpression) expr).getSource() == null)
                continue;

            ColumnExpression columnExpression = (ColumnExpression) expr;
            // Every non-plain column is assumed to be a table-field source wrapping a subquery.
            QueryOperation inner = ((TableFieldSource) columnExpression.getSource()).getQuery();

            TableRef outerTable = select.getTableRef();
            TableRef innerTable = inner.getTableRef();

            // SCAN FOR CORRELATED REFERENCES TO LIFT TO JOIN
            ExpressionList correlations = new ExpressionList();
            // Only AND chains of simple comparisons can be lifted. OR or EXISTS, or no inner-table
            // column, leaves the subquery as it is.
            if (this.collectCorrelated(inner.getWhere(), innerTable, correlations) == false)
                continue;

            //  PREPARE THE AGGREGATE
            ExpressionList innerColumns =inner.getColumns();
            Expression subex = (Expression) innerColumns.get(0);
            String alias = columnExpression.isAliased() ? columnExpression.getAlias() : null;

            boolean isCount = false;

            if(isAggregateFunction(subex))
            {
                FunctionCall f = (FunctionCall) subex;
                if(PropertyUtils.equalsIgnoreCase("COUNT",f.getName())||PropertyUtils.equalsIgnoreCase("COUNT_BIG", f.getName()))
                {
                    isCount = true;
                }

                // ENSURE THE AGGREGATE STRING MATCHES AN ALIAS
                if (alias != null)
                {
                    // The aggregate is rebuilt under the outer alias so the outer column reference
                    // resolves to it.
                    innerColumns.set(0, new FunctionCall(f.getName(), alias,f.getArguments(), f.getModifiers()));
                }
                else
                {
                    alias = subex.getAlias();
                }
            }
            else
            {
                // NON-AGGREGATE: WRAP THE SCALAR SUBQUERY VALUE IN MAX
                ExpressionList args = new ExpressionList();
                args.add(innerColumns.get(0));

                if (alias == null)
                {
                    // BUILD THE ALIAS THE AGGREGATE WOULD GET
                    alias = FunctionCall.buildAlias("MAX", args);
                }

                // MAX turns a single-valued scalar subquery into a grouped aggregate without
                // changing its value.
                innerColumns.set(0, new FunctionCall("MAX", alias, args));
            }

            // DETACH THE CORRELATED CONDITION FROM THE INNER QUERY
            FromClause innerWhere = inner.getWhere();
            // The correlated condition becomes the join predicate, so it is removed from the inner
            // query before the correlation columns are grouped.
            inner.setWhere(null);

            // ADD ALIGNING COLUMNS (TO GROUP BY)
            innerColumns.addAll(correlations);
            for(int j = 0; j < correlations.size(); j++)
            {
                inner.getGroupBy().add(correlations.get(j));
            }

            // CLEAR THE INNER WHERE CLAUSE
            if (inner.getWhereCount() > 0)
                inner.setWhere(null);

            // UNIQUE ALIAS FOR THE DERIVED TABLE
            String aliasName = "NESTED_QUERY" + (aliasCounter++);

            // WRAP THE INNER QUERY AS A DERIVED TABLE
            TableRef subRef = new TableRef.Builder(inner)
                    .alias(aliasName)
                    .build();

            // CREATE A NEW WHERE CLAUSE TO JOIN TABLES BY SUBQUERY
            FromClause newWhere;
            newWhere = (FromClause) QueryBuilder.join(innerWhere, null, new JoinPredicate(innerTable, TableRef.of(aliasName).build()));

            // LEFT JOIN THE DERIVED TABLE TO THE OUTER TABLE
            select.addJoin(QueryBuilder.join(outerTable, subRef, JoinType.LEFT, false, false, newWhere));

            // COUNT: REPLACE NULL WITH 0
            if(isCount)
            {
                columns.set(i, buildCaseExpression(aliasName,alias));
            }
            else
            {
                // REFERENCE COLUMN IN TABLE
                columns.set(i, new ColumnRef(TableRef.of(aliasName).build(), alias));
            }
        }
    }
    //------------------------------------------------------------------------------------------------------//
    private boolean isAggregateFunction(Expression expression)
    {
        if (expression instanceof FunctionCall)
        {
            return FunctionRegistry.isAggregate(((FunctionCall) expression).getName());
        }

        return false;
    }

    /**
     * Adds the qualified columns of comparisons that belong to the inner table. Returns false if
     * none are found, even when columns were gathered in earlier calls.
     */
    private boolean collectCorrelated(Condition condition, TableRef table, ExpressionList<Expression> columns)
    {
        // An OrCondition is an AndCondition joined by OR: it must not be taken for AND here.
        if (condition instanceof AndCondition && condition instanceof OrCondition == false)
        {
            if (this.collectCorrelated(((AndCondition) condition).getLeft(), table, columns) == false)
                return false;
            if (this.collectCorrelated(((AndCondition) condition).getRight(), table, columns) == false)
                return false;
        }
        else if (condition instanceof OrCondition)
        {
            // NOT SUPPORTED
            return false;
        }
        else if (condition instanceof ExistsCondition)
        {
            // NOT SUPPORTED
            return false;
        }
        else if (condition instanceof NotCondition)
        {
            if (this.collectCorrelated(((NotCondition) condition).getInner(), table, columns) == false)
                return false;
        }
        else if (condition instanceof BinaryComparison)
        {
            BinaryComparison comparison = (BinaryComparison) condition;
            if (comparison.getLeft() instanceof ColumnRef && ((ColumnRef) comparison.getLeft()).getTableRef() != null)
            {
                ColumnRef column = (ColumnRef) comparison.getLeft();

                // CHECK THAT THE COLUMN REF POINTS TO THE INNER TABLE
                if (PropertyUtils.equalsIgnoreCase(table.getAlias(), column.getTableRef().getAlias()))
                {
                    columns.add(column);
                }
            }
            if (comparison.getRight() instanceof ColumnRef && ((ColumnRef) comparison.getRight()).getTableRef() != null)
            {
                ColumnRef column = (ColumnRef) comparison.getRight();
                // CHECK THAT THE COLUMN REF POINTS TO THE INNER TABLE
                if (PropertyUtils.equalsIgnoreCase(table.getAlias(), column.getTableRef().getAlias()))
                {
                    columns.add(column);
                }
            }
        }
        // OTHERWISE NON-SIMPLE QUALIFIED CORRELATION COLUMN REFERENCES
        if (columns.isEmpty())
            return false;

        return true;
    }
    //------------------------------------------------------------------------------------------------------//
    private FunctionCall buildCaseExpression(String aliasName,String alias)
    {
        // The CASE arguments are an empty subject slot, then WHEN alias IS NOT NULL THEN alias,
        // then ELSE 0.
        ExpressionList elements = new ExpressionList();
        ColumnRef cs = new ColumnRef(TableRef.of(aliasName).build(), alias);
        BinaryComparison predicate = new BinaryComparison(cs, ComparisonOperator.IS_NOT,LiteralExpression.nullValue());
        elements.add(null); // ADD NULL VALUE PLACEHOLDER
        elements.add(predicate);
        elements.add(cs);
        elements.add(new LiteralExpression(new Literal(LiteralType.NUMBER, "0")));
        // BUILD THE CASE AND WE RE DONE
        return new FunctionCall("CASE",alias, elements);
    }
}
