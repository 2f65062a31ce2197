package CydaZo;

import java.util.Vector;

/**
 * Base of a tree node: type, name, value, flags, children and parent. For a value node the flags
 * tell how its value is written: quoted text by default, as it is with RAW_TYPE.
 */
public abstract class ElementBase<T extends ElementBase<T>> implements NodeTypes
{
	public static final int DEFAULT_FLAGS = 0;
	public static final int RAW_TYPE = 1;
	public static final char QUOTE = '"';

	private final int type;
	private final String name;
	private final String value;
	private final int flags;
	private final Vector<T> children = new Vector<T>();
	private T parent;

	protected ElementBase(int type, String name, String value, int flags, Vector<T> children) throws ProcessingException
	{
		this.type = type;
		this.name = name;
		this.value = value;
		this.flags = flags;
		if (children != null)
		{
			for (T child : children)
				addChild(child);
		}
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public int getFlags()
	{
		return flags;
	}

	public Vector<T> getChildren()
	{
		return children;
	}

	public T getChild(int index)
	{
		return children.get(index);
	}

	public T getParent()
	{
		return parent;
	}

	@SuppressWarnings("unchecked")
	public void addChild(T child) throws ProcessingException
	{
		((ElementBase<T>) child).parent = (T) this;
		children.add(child);
	}

	/** A deep copy of source. */
	public abstract T copy(T source) throws ProcessingException;

	/** null for no value; object and array values and RAW_TYPE values as they are; text quoted. */
	protected void appendValue(StringBuilder out)
	{
		if (value == null)
		{
			out.append("null");
			return;
		}
		if (type != VALUE || flags == RAW_TYPE)
		{
			out.append(value);
			return;
		}
		out.append(QUOTE);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (c < 0x20)
						out.append(String.format("\\u%04x", (int) c));
					else
						out.append(c);
			}
		}
		out.append(QUOTE);
	}
}
