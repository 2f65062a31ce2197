package CydaZo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The features a dialect supports, by name. A dialect takes a copy of a shared set such as MYSQL.
 */
public class DialectFeatures
{
	public static final String UPSERT = "UPSERT";
	public static final String SEQUENCES = "SEQUENCES";
	public static final String LIMIT_OFFSET = "LIMIT_OFFSET";
	public static final String BACKTICK_QUOTES = "BACKTICK_QUOTES";

	public static final DialectFeatures MYSQL = new DialectFeatures(LIMIT_OFFSET, BACKTICK_QUOTES);

	private final Set<String> names;

	public DialectFeatures(String... names)
	{
		this.names = new HashSet<String>(Arrays.asList(names));
	}

	public DialectFeatures copy()
	{
		return new DialectFeatures(names.toArray(new String[0]));
	}

	public boolean has(String name)
	{
		return names.contains(name);
	}
}
