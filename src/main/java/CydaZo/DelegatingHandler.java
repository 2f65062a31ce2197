package CydaZo;

/**
 * Forwards every notification to an optional listener; all calls are no-ops when none is set.
 */
public class DelegatingHandler implements NotificationSink
{
	private RecordWriter writer = null;
	private Listener delegate = null;

	public DelegatingHandler()
	{
		this(null);
	}

	public DelegatingHandler(Listener target)
	{
		this(target, null);
	}

	/**
	 * The binder defaults to this handler itself when null.
	 */
	public DelegatingHandler(Listener target, Object binder)
	{
		this.delegate = target;

		try
		{
			writer = new RecordWriter(this, binder == null ? this : binder);
			// The writer is built disabled and in initializing mode so the defaults below are set
			// without side effects.
			writer.initializing = true;
			writer.setEnabled(false);

			// Initialize
			writer.setConnectionString("");
			writer.setUser("");
			writer.setPort(0);
			writer.setMaxRows(0);
			writer.setPassword("");
			writer.setDatabase("");
			writer.setSchema("");
			writer.setFetchSize(0);
			writer.setTimeout(60);
			writer.setMaxBytes(0L);
			writer.setQuery("");
			writer.setConfig("");
		}
		catch (WrappedException e)
		{
			// ignored
		}

		// Runs even when setup threw, so the writer never stays in initializing mode; a failure in
		// the RecordWriter constructor itself leaves writer null and this line throws.
		writer.initializing = false;
	}

	/**
	 * Checked writer failures are rethrown unchecked so callers need no throws clause.
	 */
	public void appendText(String text)
	{
		try
		{
			writer.append(new MessageArgs(text));
		}
		catch (WrappedException e)
		{
			throw new UncheckedWrapperException(e);
		}
	}

	public void appendRecord(int revision, String header, String scheme, String field)
	{
		try
		{
			writer.append(new MessageArgs(revision, header, scheme, field));
		}
		catch (WrappedException e)
		{
			throw new UncheckedWrapperException(e);
		}
	}

	public String evaluate(String expression)
	{
		try
		{
			return writer.evaluate(expression);
		}
		catch (WrappedException e)
		{
			throw new UncheckedWrapperException(e);
		}

	}

	@Override
	public void notifyCode(int code, String args)
	{
		if (this.delegate != null)
			this.delegate.notifyCode(code, args);
	}

	@Override
	public void notifyNamed(String id, int code, String args)
	{
		if (this.delegate != null)
			this.delegate.notifyNamed(id, code, args);
	}

	@Override
	public void notifyStatus(int code, String args)
	{
		if (this.delegate != null)
			this.delegate.notifyStatus(code, args);
	}

	@Override
	public void notifyId(int identifier)
	{
		if (this.delegate != null)
			this.delegate.notifyId(identifier);
	}

	@Override
	public void notifyValue(int code, String value)
	{
		if (this.delegate != null)
			this.delegate.notifyValue(code, value);
	}

	@Override
	public void notifyPair(String statement, String table)
	{
		if (this.delegate != null)
			this.delegate.notifyPair(statement, table);
	}

	@Override
	public void notifyTriple(int revision, String catalog, String table)
	{
		if (this.delegate != null)
			this.delegate.notifyTriple(revision, catalog, table);
	}

	@Override
	public void notifyFlags(String header, boolean[] flags)
	{
		if (this.delegate != null)
			this.delegate.notifyFlags(header, flags);
	}

	@Override
	public void notifyFull(String tableCatalog, String tableSchema,
			String tableName, String columnName, String typeName, boolean sortable)
	{
		if (this.delegate != null)
			this.delegate.notifyFull(tableCatalog, tableSchema, tableName, columnName, typeName, sortable);
	}

	@Override
	public void notifyBytes(byte[] bytes, String signature, String typeName, String labelName, boolean[] keyInfo)
	{
		if (this.delegate != null)
			this.delegate.notifyBytes(bytes, signature, typeName, labelName, keyInfo);
	}

	@Override
	public void notifyLabel(String name)
	{
		// Label notifications reach the delegate as appendText, not as a notify call.
		if (this.delegate != null)
			this.delegate.appendText(name);
	}

	@Override
	public void notifyCount(int value)
	{
		if (this.delegate != null)
			this.delegate.notifyCount(value);
	}

	@Override
	public void notifyMixed(String tableName, int divisionId, String subQueryName)
	{
		if (this.delegate != null)
			this.delegate.notifyMixed(tableName, divisionId, subQueryName);
	}

	@Override
	public void notifyBlock(int total, long documentSize, int styleCode, byte[] streamData)
	{
		if (this.delegate != null)
			this.delegate.notifyBlock(total, documentSize, styleCode, streamData);
	}

}
