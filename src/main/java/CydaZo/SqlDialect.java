package CydaZo;

import java.util.List;

/**
 * The SQL of one database: identifier quoting, upsert text and the features it supports. The
 * flags and quoting read the dialect's feature set; a dialect may override them instead.
 */
public abstract class SqlDialect
{
	protected final DialectOptions options;
	private DialectFeatures features = new DialectFeatures();

	protected SqlDialect()
	{
		this(new DialectOptions());
	}

	protected SqlDialect(DialectOptions options)
	{
		this.options = options;
	}

	protected void setFeatures(DialectFeatures features)
	{
		this.features = features;
	}

	public DialectFeatures getFeatures()
	{
		return features;
	}

	public String getName()
	{
		return "SQL";
	}

	public String getDriverClassName()
	{
		return null;
	}

	public TypeConverter getConverter()
	{
		return null;
	}

	public String getVersion() throws Exception
	{
		return null;
	}

	/** A fresh dialect of the same kind; a dialect overrides this or duplicate(). */
	public SqlDialect createDialect()
	{
		return duplicate();
	}

	public SqlDialect duplicate()
	{
		return createDialect();
	}

	public boolean supportsUpsert()
	{
		return features.has(DialectFeatures.UPSERT);
	}

	public boolean supportsSequences()
	{
		return features.has(DialectFeatures.SEQUENCES);
	}

	public boolean supportsLimitOffset()
	{
		return features.has(DialectFeatures.LIMIT_OFFSET);
	}

	public String buildUpsert(String tempTableNameQuoted, String baseTableNameQuoted, List<String> columnNames, int[] keyColumnIndexes) throws Exception
	{
		throw ErrorFactory.create(0, ErrorCategory.SQL, "{0} has no upsert statement.", getName());
	}

	public String getQuotePattern()
	{
		return features.has(DialectFeatures.BACKTICK_QUOTES) ? "`%s`" : "\"%s\"";
	}

	/** The identifier in the quote pattern, its quote characters doubled. */
	public String quoteIdentifier(String identifier)
	{
		String quote = getQuotePattern().substring(0, 1);
		return String.format(getQuotePattern(), identifier.replace(quote, quote + quote));
	}

	protected String formatColumn(String name)
	{
		return quoteIdentifier(name);
	}
}
