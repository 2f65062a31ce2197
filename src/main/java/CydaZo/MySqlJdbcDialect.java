/*
 * MySQL dialect for the JDBC layer. It names the driver class and quotes identifiers with
 * backticks. It reports support for upsert and LIMIT/OFFSET but not for sequences, and it builds
 * upserts as INSERT ... SELECT ... ON DUPLICATE KEY UPDATE. createDialect returns a new instance,
 * while every instance shares one static MySqlTypeConverter.
 */
package CydaZo;

import java.util.List;

class MySqlJdbcDialect extends SqlDialect
{


	@Override
	public String getDriverClassName()
	{
		return "com.mysql.jdbc.Driver";
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public TypeConverter getConverter()
	{
		// Returns the shared static converter, so every dialect instance hands out the same
		// object.
		return defaultConverter;
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public String getQuotePattern()
	{
		// Format pattern used by quoteIdentifier; the %s receives the name after its backticks
		// have been doubled.
		return "`%s`";
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public SqlDialect createDialect()
	{
		return new MySqlJdbcDialect();
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public boolean supportsUpsert()
	{
		return true;
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public boolean supportsSequences()
	{
		return false;
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public boolean supportsLimitOffset()
	{
		return true;
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public String buildUpsert(String tempTableNameQuoted, String baseTableNameQuoted, List<String> columnNames, int[] keyColumnIndexes) throws Exception
	{
		// Builds the UPDATE assignment list, which sets each listed column to its value from the
		// staged row aliased B. For columns a and b this gives a=B.a,b=B.b, with each name passed
		// through formatColumn.
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < columnNames.size(); i++)
		{
			String colName = (columnNames.get(i));
			if(sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(formatColumn(colName)).append("=").append("B.").append(formatColumn(colName));
		}

		// SELECT * copies the temporary table's columns by position, so their order must match the
		// base table's. Rows that hit an existing key are updated instead of inserted.
		return "INSERT INTO " + baseTableNameQuoted
				+ " SELECT * FROM " + tempTableNameQuoted + " AS B"
				+ " ON DUPLICATE KEY UPDATE " + sb.toString();
	}

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public String getVersion() throws Exception
	{
		return "4.1.0";
	}

	// --------------------------------------------------------------------------------

	public static final TypeConverter defaultConverter = new MySqlTypeConverter();

	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------

	@Override
	public String quoteIdentifier(String identifier)
	{
		// Backticks inside the name are doubled before wrapping, so a`b becomes `a``b`; empty
		// identifiers skip this step.
		if(!PropertyUtils.isEmpty(identifier) && identifier.indexOf('`') != -1)
		{
			identifier = PropertyUtils.replace(identifier, "`", "``");
		}
		return String.format(getQuotePattern(), identifier);
	}

	// --------------------------------------------------------------------------------
}
