package CydaZo;

import java.util.List;

/**
 * A pass over a statement tree. A pass records the errors of the nested queries it walks in
 * errors; its own errors are thrown.
 */
public abstract class ExpressionVisitor
{
	protected final ExpressionVisitor parent;
	protected final List<Exception> errors;

	protected ExpressionVisitor(ExpressionVisitor parent, List<Exception> errors)
	{
		this.parent = parent;
		this.errors = errors;
	}

	public abstract void visit(QueryNode node, VisitContext context, VisitState state) throws Exception;
}
