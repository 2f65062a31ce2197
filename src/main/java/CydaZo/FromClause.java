package CydaZo;

/**
 * A search condition: a comparison or a logical combination of them, as a WHERE or ON holds.
 */
public abstract class FromClause extends Condition
{
}
