/*
 * Rewrite rule that runs a DistinctRemover over each accepted query node. Any exception is
 * recorded in the shared errors list rather than thrown, and the choice of which nodes to accept
 * is delegated to the base class's acceptsQuery.
 */
package CydaZo;

import java.util.List;

final class RemoveDistinctRule extends RewriteRule
{
    public RemoveDistinctRule(VisitContext context, List<Exception> errors) {
        super(RuleKind.RemoveDistinctIfColumnUnique, context, errors);
    }

    @Override
    public void visit(QueryNode node, VisitState state) {
        final DistinctRemover remover = new DistinctRemover(this.context);
        try {
            node.accept(remover);
        }
        catch (Exception e) {
            this.errors.add(e);
        }
    }

    @Override
    protected boolean accepts(QueryNode node) {
        return this.acceptsQuery(node);
    }
}
