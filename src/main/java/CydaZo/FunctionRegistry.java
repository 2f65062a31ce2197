package CydaZo;

import java.util.Set;
import java.util.TreeSet;

public class FunctionRegistry
{
	private static final Set<String> AGGREGATES = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	static
	{
		for (String name : new String[] { "COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX" })
			AGGREGATES.add(name);
	}

	public static boolean isAggregate(String name)
	{
		return name != null && AGGREGATES.contains(name);
	}
}
