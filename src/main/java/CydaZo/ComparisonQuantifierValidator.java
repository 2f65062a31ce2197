package CydaZo;

import java.util.List;

/**
 * Checks the validity of ANY or ALL comparison predicates in the query text. 
 */
final class ComparisonQuantifierValidator extends QuantifierVisitor
{
	/**
	 * Constructs a ComparisonQuantifierValidator instance. 
	 */
	public ComparisonQuantifierValidator(VisitContext context, List<Exception> errors)
	{
		super(NodeKind.ComparisonQuantifier, context, errors);
	}

	/**
	 * Visits a comparison predicate-quantifiedNode.
	 */
	@Override
	public void visit(QueryNode node, VisitState state)
	{
		try
		{
			// Type-checks each quantified comparison as a standalone table definition.
			new TypeChecker().check(new TableDef(node));
		}
		catch (Exception e)
		{
			errors.add(e);
		}
	}

	@Override
	protected boolean accepts(QueryNode node)
	{
		return matches(node);
	}
}
