package CydaZo;

/**
 * Rewrites an expression it matches into another.
 */
public interface ExpressionRewriter
{
	Condition rewrite(Expression expression) throws Exception;

	boolean matches(Expression expression);
}
