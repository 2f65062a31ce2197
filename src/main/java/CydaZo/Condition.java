package CydaZo;

/**
 * The base of every expression node of the tree.
 */
public abstract class Condition extends QueryNode implements Expression
{
}
