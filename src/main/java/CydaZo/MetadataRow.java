package CydaZo;

import java.util.LinkedHashMap;

/**
 * One row of a metadata table: values by column name, in column order.
 */
public class MetadataRow extends LinkedHashMap<String, Object>
{
	/** The value of a column, its name in any case. */
	public Object getValue(String column)
	{
		String name = findName(column);
		return name == null ? null : get(name);
	}

	public boolean containsColumn(String column)
	{
		return findName(column) != null;
	}

	private String findName(String column)
	{
		for (String name : keySet())
		{
			if (name.equalsIgnoreCase(column))
				return name;
		}
		return null;
	}
}
