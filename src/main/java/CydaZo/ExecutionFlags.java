package CydaZo;

/**
 * Flags of a query execution.
 */
public class ExecutionFlags
{
	/** Return only the shape of the result, no rows. */
	public static final int SCHEMA_ONLY = 1;

	public static boolean has(int flags)
	{
		return (flags & SCHEMA_ONLY) != 0;
	}
}
