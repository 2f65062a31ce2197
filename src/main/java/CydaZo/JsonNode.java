/*
 * A JSON tree node built on ElementBase that turns itself into JSON text through appendTo. An
 * object created as indexed keeps a sorted map from child name to child positions, which addChild
 * fills. Serialization then groups that object's fields by name in sorted order instead of
 * insertion order. copy rebuilds a tree recursively through addChild, so each copied node builds
 * its own name index.
 */
package CydaZo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Vector;

public class JsonNode  extends ElementBase<JsonNode>
{
	/**
	 * A name equal to this placeholder is written as an empty quoted name.
	 */
	public static String emptyName = "~empty~";	//placeholder name of a node that has no name
	
	private boolean indexed = false;
	/**
	 * Keys are ordered by KeyComparator. Each list holds child positions in the order they were
	 * added, so duplicate names keep every occurrence.
	 */
	private TreeMap<String, ArrayList<Integer>> nameIndex = new TreeMap<String, ArrayList<Integer>>(new KeyComparator());
	
	public JsonNode() throws ProcessingException 
	{
		this(VALUE, null, null, DEFAULT_FLAGS);
	}
	
	public JsonNode(int type) throws ProcessingException 
	{
		this(type, null, null, DEFAULT_FLAGS);
	}
	
	public JsonNode(int type, String name) throws ProcessingException 
	{
		this(type, name, null, DEFAULT_FLAGS);
	}
	
	public JsonNode(int type, String name, String value) throws ProcessingException 
	{
		this(type, name, value, DEFAULT_FLAGS);
	}
	
	public JsonNode(int type, String name, String value, int flags) throws ProcessingException 
	{
		this(type, name, value, flags, null, false);
	}
	
	public JsonNode(int type, String name, String value, int flags, Vector<JsonNode> children, boolean indexed) throws ProcessingException 
	{
		super(type, name, value, flags, children);
		this.indexed = indexed;
	}
	
	@Override
	public String toString()
	{	
		// Uses compact output: there are no line breaks and children get no padding, though a
		// nameless top-level value is still preceded by the given padding.
		return toJson("  ", false);
	}
	
	public String toJson(String padding, boolean pretty)
	{
		StringBuilder sb = new StringBuilder();
		appendTo(padding, sb, pretty);
		return sb.toString();
	}
	
	@Override
	public void addChild(JsonNode child) throws ProcessingException 
	{
		super.addChild(child);
		if (getType() == NodeTypes.OBJECT && indexed)
		{			
			String name = child.getName();
			if (name == null)
			{
				throw ErrorFactory.create(new ErrorDetail(
							327685,
							"Invalid JSON parsing state. Attempting to index NULL for object name/value pair's name."));
			}
			// The new child's position is the last index once the base class has added it.
			Integer position = (getChildren().size() - 1);
			if (!nameIndex.containsKey(name))
			{
				ArrayList<Integer> indexes = new ArrayList<Integer>();
				indexes.add(position);
				nameIndex.put(name, indexes);
			}
			else
			{
				nameIndex.get(name).add(position);
			}
		}
	}
	
	@Override
	public JsonNode copy(JsonNode source) throws ProcessingException
	{
		// Uses the source's fields, not this node's, and copies the indexed flag along. Adding the
		// copied children rebuilds the name index.
		JsonNode jn = new JsonNode(source.getType(), source.getName(), source.getValue(), source.getFlags(), null, source.indexed);
		for(int i = 0; i < source.getChildren().size(); i++)
		{
			jn.addChild(copy(source.getChild(i)));
		}
		return jn;
	}
	
	public void appendTo(String padding, StringBuilder out, boolean pretty)
	{
		
		String crlf = pretty ? "\r\n" : "";
		
		// A line break is only written between items, so the first item written starts without
		// one.
		if (out.length() > 0) 
		{
			out.append(crlf);
		}

		// a value node without a name is written as a bare value
		if(getType() == VALUE && PropertyUtils.isEmpty(getName()))
		{
			out.append(padding);
			appendValue(out);
			return;
		}

		// The name portion is only written when something came before, so a top-level node never
		// writes its own name. Values always get a name. Objects and arrays get one only when
		// named and not inside an array.
		if(out.length() > 0)
		{	
			//we need to add a name portion if the following conditions are met
			if ((getType() != OBJECT && getType() != ARRAY) ||
				(!PropertyUtils.isEmpty(getName()) && (getParent() == null || getParent().getType() != ARRAY)))
			{
				out.append(padding).append(QUOTE);
				if (!emptyName.equals(getName())) out.append(getName());
				out.append(QUOTE).append(":");
				if (pretty) out.append(" ");
			}
			else
			{
				out.append(padding);
			}
		}

		if (getType() == ARRAY) out.append("[");
		else if (getType() == OBJECT) out.append("{");
		
		boolean hasChildren = getChildren().size() > 0;
		
		if(!hasChildren) 
		{
			// A childless node writes its value when it is a VALUE node or has a raw value. An
			// array is closed only if it has no raw value. An object is closed unless its raw
			// value already ends in a brace.
			if (getType() == VALUE || getValue() != null) appendValue(out);
			
			//close the array only when there is no raw value
			//and close the object unless the raw value already ends with a brace
			if ((getType() == ARRAY && PropertyUtils.isEmpty(getValue())))
			{
				out.append("]");
			}
			else if ((getType() == OBJECT && (PropertyUtils.isEmpty(getValue()) || 
								   !getValue().endsWith("}"))))
			{
				out.append("}");
			}
		}
		else
		{
			String childPadding = pretty ? (padding + "  ") : "";
			
			//indexed objects write their fields grouped by name in sorted order
			int appended = 0;
			
			// Children of an indexed object are written name by name in sorted order, and within
			// one name in insertion order. Children b, a, b are written as a, b, b. A comma
			// follows each child, and the trailing one is cut off below.
			if (getType() == OBJECT && indexed)
			{
				//iterate over the unique field names
				for(String name : nameIndex.keySet())
				{
					//write every field that has that name
					for(Integer pos : nameIndex.get(name))
					{
						JsonNode node = getChild(pos.intValue());
						node.appendTo(childPadding, out, pretty);
						out.append(",");
						appended++;
					}
				}
				if (appended > 0)
				{
					out.setLength(out.length() - 1);
				}
			}
			else
			{
				for( int i = 0; i < getChildren().size(); i++)
				{
					if (i > 0) 
					{
						out.append(",");
					}
					
					JsonNode child = getChild(i);
					child.appendTo(childPadding, out, pretty);
				}
			}
			
			String closing = getType() == ARRAY ? "]" : "}";
			// In pretty mode the closing bracket goes on its own line at this node's padding.
			out.append(crlf).append(pretty ? padding : "").append(closing);
		}
	}
	
	/**
	 * Orders names by plain String.compareTo, so "Z" sorts before "a".
	 */
	static class KeyComparator implements Comparator
	{
		private KeyComparator()
		{
			
		}
		
		public int compareKeys(String first, String second)
		{
			return first.compareTo(second);
		}
		
		@Override
		public int compare(Object first, Object second)
		{
			return compareKeys((String)first, (String)second);
		}
	}

	/** How a value of a SQL type (java.sql.Types) is written: numbers and booleans as they are, others quoted. */
	public static final java.util.Map<Integer, Integer> TYPE_MAP = java.util.Map.of(
		java.sql.Types.INTEGER, RAW_TYPE, java.sql.Types.BIGINT, RAW_TYPE, java.sql.Types.DOUBLE, RAW_TYPE,
		java.sql.Types.DECIMAL, RAW_TYPE, java.sql.Types.BOOLEAN, RAW_TYPE);
}
