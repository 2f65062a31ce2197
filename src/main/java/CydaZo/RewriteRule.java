package CydaZo;

import java.util.List;

/**
 * A rule applied to the statements it accepts; it records its errors in errors instead of
 * throwing them.
 */
public abstract class RewriteRule
{
	protected final RuleKind kind;
	protected final VisitContext context;
	protected final List<Exception> errors;

	protected RewriteRule(RuleKind kind, VisitContext context, List<Exception> errors)
	{
		this.kind = kind;
		this.context = context;
		this.errors = errors;
	}

	public abstract void visit(QueryNode node, VisitState state);

	protected abstract boolean accepts(QueryNode node);

	protected boolean acceptsQuery(QueryNode node)
	{
		return node instanceof QueryOperation;
	}
}
