/*
 * Relays every result-listener callback to an optional Handler, silently dropping callbacks when
 * none was supplied, and separately owns an XmlEngine through which text and element data are
 * written and values are read. The engine is built and configured once in the three-argument
 * constructor, receives this object as its listener, and uses the given owner or, when that is
 * null, this object itself. Calls into the engine turn the checked WrappedException into an
 * UncheckedWrapperException, so callers see only unchecked failures.
 */
package CydaZo;

public class ForwardingHandler implements ResultListener
{
	private XmlEngine engine;
	private Handler handler;
	
	/**
	 * Constructor
	 */
	public ForwardingHandler()
	{
		// Without a handler every callback below becomes a no-op, but the engine is still created.
		this(null);
	}
	
	/**
	 * Constructor
	 */
	public ForwardingHandler(Handler h)
	{
		this(h, null);
	}
	
	/**
	 * Constructor
	 */
	public ForwardingHandler(Handler h, Object owner)
	{
		engine = null;
		handler = null;
		
		this.handler = h;
		try
		{
			// A null owner falls back to this instance, so the engine always has a non-null owner.
			engine = new XmlEngine(this, owner == null ? this : owner);
			// The building flag stays raised only while the engine settings below are applied and
			// is lowered after the try block.
			engine.building = true;
			engine.setEnabled(false);
			engine.setPrefix("");
			engine.setIndent(0);
			engine.setSuffix("");
			engine.setPretty(false);
			engine.setDepth(0);
			engine.setWidth(60);			
		}
		catch (WrappedException e)
		{
			
		}
		engine.building = false;

	}
	
	/**
	 * Posts text to the xml engine. 
	 */
	public void writeText(String text)
	{
		try
		{
			engine.write(new MessageArgs(text));
		}
		catch (WrappedException e)
		{
			// Rewrapping lets these methods throw without declaring a checked exception; the
			// original is kept as the cause.
			throw new UncheckedWrapperException(e);
		}
	}
	
	/**
	 * Posts element data to the xml engine.
	 */
	public void writeElement(int iid, String identifier, String name, String type)
	{
		try
		{
			engine.write(new MessageArgs(iid, identifier, name, type));
		}
		catch (WrappedException e)
		{
			throw new UncheckedWrapperException(e);
		}
	}
	
	/**
	 * Reads a value from the xml engine.
	 */
	public String readValue(String id)
	{
		try
		{
			return engine.getValue(id);
		}
		catch (WrappedException e)
		{
			throw new UncheckedWrapperException(e);
		}
	}

	@Override
	public void setLevel(int level)
	{
		// The same null check guards each callback, so a ForwardingHandler built with no handler
		// ignores all of them.
		if (handler != null)
			handler.setLevel(level);
	}
	
	@Override
	public void onEntry(int iid, String id)
	{
		if (handler != null)
			handler.onEntry(iid, id);
	}

	@Override
	public void onFlags(int iid, int flags, boolean[] columnUsage)
	{
		if (handler != null)
			handler.onFlags(iid, flags, columnUsage);
		
	}

	@Override
	public void onPair(String name, String value)
	{
		if (handler != null)
			handler.onPair(name, value);
		
	}

	@Override
	public void onTriple(int columnType, String name, String value)
	{
		if (handler != null)
			handler.onTriple(columnType, name, value);
		
	}

	@Override
	public void onRange(int iid, long pos1, long pos2, int limit)
	{
		if (handler != null)
			handler.onRange(iid, pos1, pos2, limit);		
	}

	@Override
	public void onBlob(byte[] blobData, String columnName, String tableName, String schemaName, boolean[] columnUsage)
	{
		if (handler != null)
			handler.onBlob(blobData, columnName, tableName, schemaName, columnUsage);		
	}

	@Override
	public void onText(String value)
	{
		if (handler != null)
			handler.onText(value);		
	}

	@Override
	public void onCount(int sessionChanges)
	{
		if (handler != null)
			handler.onCount(sessionChanges);
	}

	@Override
	public void onBuffer(int iid, long total, int length, byte[] buffer)
	{
		if (handler != null)
			handler.onBuffer(iid, total, length, buffer);		
	}

}
