/*
 * Rewrite rule that runs DistinctFromRewriter over update, delete, insert, merge and
 * query-operation nodes. A failure while rewriting one node is added to the shared errors list
 * instead of being thrown, so the visit goes on.
 */
package CydaZo;

import java.util.List;

public final class DistinctFromRule extends RewriteRule
{
	public DistinctFromRule(VisitContext context, List<Exception> errors)
	{
		super(RuleKind.DistinctFrom,context,errors);
	}

	// --------------------------------------------------------------------------------

	@Override
	protected boolean accepts(QueryNode node)
	{
		// Returns true only for these five node types.
		return(
				node instanceof UpdateStatement ||
				node instanceof DeleteStatement ||
				node instanceof InsertStatement ||
				node instanceof QueryOperation ||
				node instanceof MergeStatement
				);
	}

	// --------------------------------------------------------------------------------

	@Override
	public void visit(QueryNode node, VisitState state)
	{
		try
		{
			// The rewriter receives the node wrapped in a QueryNodeHolder rather than the node
			// itself.
			new DistinctFromRewriter().rewrite(new QueryNodeHolder(node));
		}
		catch(Exception e)
		{
			// Any exception, checked or unchecked, is recorded for the caller to inspect.
			errors.add(e);
		}
	}

	// --------------------------------------------------------------------------------
}
