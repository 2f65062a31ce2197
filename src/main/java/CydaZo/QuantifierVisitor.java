package CydaZo;

import java.util.List;

/**
 * A check of the quantified comparisons (x op ANY/ALL (subquery)) of a statement; it records its
 * errors in errors instead of throwing them.
 */
public abstract class QuantifierVisitor
{
	protected final NodeKind kind;
	protected final VisitContext context;
	protected final List<Exception> errors;

	protected QuantifierVisitor(NodeKind kind, VisitContext context, List<Exception> errors)
	{
		this.kind = kind;
		this.context = context;
		this.errors = errors;
	}

	public abstract void visit(QueryNode node, VisitState state);

	protected abstract boolean accepts(QueryNode node);

	/** True for a comparison with ANY or ALL. */
	protected boolean matches(QueryNode node)
	{
		return node instanceof BinaryComparison && ((BinaryComparison)node).getQuantifier() != null;
	}
}
