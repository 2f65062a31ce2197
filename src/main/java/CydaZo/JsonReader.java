package CydaZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON response into rows. The text may come in chunks; the document is read once it is
 * complete. Each value the repeat path matches (walked with a PathMatcher) becomes a DataRow of
 * its fields, nested names joined with "_" (message.client_msg_id gives message_client_msg_id)
 * and arrays kept as repeated values. Every row also gets the column-path values (e.g. the next
 * cursor as "rows@next", which also goes into the request's parameters), the aggregate values
 * from outside the row, and the query's input values it lacks. Rows of a streamed body go to
 * the request, which hands them on to its row processor.
 */
public class JsonReader
{
	public static final String DEFAULT_ROOT = "/json";

	private final ActionContext request;
	private String rootPath;
	private boolean multiple = true;
	private boolean strict = true;
	private boolean flatten = true;
	private String contentType;
	private String repeatPath;
	private String subRepeatPath;
	private Hashtable<String, String> columnPaths = new Hashtable<String, String>();
	private Hashtable<String, String> aggregates = new Hashtable<String, String>();
	private final StringBuilder text = new StringBuilder();
	private int depth;
	private boolean inString;
	private boolean escaped;
	private boolean done;
	private boolean forward = true;
	// rows of one reader share this index, so they keep the first row's layout
	private final LinkedHashMap<String, Integer> header = new LinkedHashMap<String, Integer>();
	private final List<DataRow> records = new ArrayList<DataRow>();

	public JsonReader(ActionContext request)
	{
		this.request = request;
	}

	/** Each reader reads one page, so the first page is the only one it sees. */
	public void setFirstPage(boolean firstPage)
	{
	}

	/** With multiple, documents that follow the first in the same text are read too. */
	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}

	/** Without strict, a body that is not JSON gives no rows instead of an error. */
	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/** The path of the document's root value; its last name names the root, as "json" in "/json". */
	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	/** Lower-case path of a value outside the rows to lower-case name it gets in every row. */
	public void setAggregates(Hashtable<String, String> aggregates)
	{
		this.aggregates = aggregates;
	}

	/** A path under each row whose values each give a row of their own, with the row's fields. */
	public void setSubRepeatXpath(String subRepeatPath)
	{
		this.subRepeatPath = subRepeatPath;
	}

	/** A body of another content type than JSON is not read. */
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void readRecords(Hashtable<String, String> columnPaths, String repeatPath, boolean flatten)
	{
		this.columnPaths = columnPaths;
		this.repeatPath = repeatPath;
		this.flatten = flatten;
	}

	public int getRecordCount()
	{
		return records.size();
	}

	public List<DataRow> getRecords()
	{
		return records;
	}

	public void reset()
	{
		records.clear();
	}

	/** Reads a whole text; its rows are kept but not handed to the request. */
	public void parseText(String body)
		throws ProcessingException
	{
		forward = false;
		char[] chars = body.toCharArray();
		parse(chars, 0, chars.length);
	}

	/** Takes the next characters; a document is read as soon as its last bracket arrives. */
	public void parse(char[] chars, int start, int end)
		throws ProcessingException
	{
		if (contentType != null && !contentType.toLowerCase().contains("json"))
			return;
		for (int i = start; i < end; i++)
		{
			char c = chars[i];
			if (done)
			{
				if (!multiple)
					return;
				done = false;
			}
			if (depth == 0 && Character.isWhitespace(c))
				continue;
			text.append(c);
			if (inString)
			{
				if (escaped)
					escaped = false;
				else if (c == '\\')
					escaped = true;
				else if (c == '"')
					inString = false;
			}
			else if (c == '"')
				inString = true;
			else if (c == '{' || c == '[')
				depth++;
			else if ((c == '}' || c == ']') && --depth == 0)
			{
				readDocument(text.toString());
				text.setLength(0);
				done = true;
			}
			else if (depth == 0)
			{
				if (strict)
					throw ErrorFactory.create(262147, ErrorCategory.HTTP, "The response is not JSON: {0}", String.valueOf(c));
				return;
			}
		}
	}

	private void readDocument(String json)
		throws ProcessingException
	{
		Object document = new JsonText(json).readValue();
		String rootName = PropertyUtils.firstNonEmpty(rootPath, repeatPath, DEFAULT_ROOT).replaceAll("^/+", "").split("/")[0];

		// the values outside the rows
		DataRow outside = new DataRow();
		for (Map.Entry<String, String> path : columnPaths.entrySet())
			outside.set(path.getValue(), textOf(find(document, rootName, path.getKey())));
		for (Map.Entry<String, String> path : aggregates.entrySet())
			outside.set(path.getValue(), textOf(find(document, rootName, path.getKey())));
		for (String name : columnPaths.values())
			request.getParams().set(name, outside.getValue(name));

		PathMatcher matcher = new PathMatcher();
		matcher.parse(repeatPath.replaceAll("^/+", ""));
		JsonValue root = new JsonValue(null, rootName);
		matcher.update(null, root);
		walk(document, root, matcher, outside);
	}

	private void walk(Object value, JsonValue at, PathMatcher matcher, DataRow outside)
		throws ProcessingException
	{
		// the items of an array stand at the array's place, one after the other
		if (value instanceof List)
		{
			JsonValue previous = null;
			for (Object item : (List<?>)value)
			{
				JsonValue next = previous == null ? at : new JsonValue(null, at.getPath());
				if (previous != null)
					matcher.update(previous, next);
				walk(item, next, matcher, outside);
				previous = next;
			}
			return;
		}

		if (value instanceof Map)
			for (Map.Entry<?, ?> field : ((Map<?, ?>)value).entrySet())
				if (!(field.getValue() instanceof Map || field.getValue() instanceof List))
					at.setAttribute((String)field.getKey(), textOf(field.getValue()));

		if (matcher.matches(at))
		{
			if (PropertyUtils.isEmpty(subRepeatPath))
				addRow(value, null, outside);
			else
			{
				Object parts = find(value, "", subRepeatPath);
				for (Object part : parts instanceof List ? (List<?>)parts : Arrays.asList((Object)null))
					addRow(value, part, outside);
			}
			return;
		}

		if (value instanceof Map)
		{
			JsonValue previous = null;
			for (Map.Entry<?, ?> field : ((Map<?, ?>)value).entrySet())
			{
				JsonValue next = new JsonValue(at, (String)field.getKey());
				if (previous != null)
					matcher.update(previous, next);
				walk(field.getValue(), next, matcher, outside);
				previous = next;
			}
		}
	}

	private void addRow(Object value, Object part, DataRow outside)
		throws ProcessingException
	{
		DataRow row = new DataRow(header);
		// the item stands in the row under the list's name, in place of the whole list
		String partPrefix = part == null ? null : subRepeatPath.replaceAll("^/+", "").replace('/', '_');
		flattenInto(row, "", value, false, partPrefix);
		if (part != null)
			flattenInto(row, partPrefix, part, false, null);
		// a value the document lacks outside the row leaves the row's own value
		for (String name : outside.getIndex().keySet())
			if (outside.getValue(name) != null || row.getValue(name) == null)
				row.set(name, outside.getValue(name));
		DataRow inputs = request.getInputRow();
		for (String name : inputs.getIndex().keySet())
			if (row.getValue(name) == null)
				row.set(name, inputs.getValue(name));
		records.add(row);
		if (forward)
			request.processRow(row);
	}

	private void flattenInto(DataRow row, String prefix, Object value, boolean repeated, String skip)
	{
		if (prefix.equalsIgnoreCase(skip))
			return;
		if (value instanceof Map)
		{
			for (Map.Entry<?, ?> field : ((Map<?, ?>)value).entrySet())
				if (flatten || !(field.getValue() instanceof Map || field.getValue() instanceof List))
					flattenInto(row, prefix + (prefix.isEmpty() ? "" : "_") + field.getKey(), field.getValue(), repeated, skip);
		}
		else if (value instanceof List)
		{
			for (Object item : (List<?>)value)
				flattenInto(row, prefix, item, true, skip);
		}
		else if (!prefix.isEmpty())
			row.set(repeated ? prefix + "#" : prefix, textOf(value));
	}

	// The value at a path such as /json/response_metadata/next_cursor, names ignoring case.
	private static Object find(Object document, String rootName, String path)
	{
		Object value = document;
		for (String name : path.replaceAll("^/+", "").split("/"))
		{
			if (name.isEmpty() || name.equalsIgnoreCase(rootName) && value == document)
				continue;
			Object next = null;
			if (value instanceof Map)
				for (Map.Entry<?, ?> field : ((Map<?, ?>)value).entrySet())
					if (((String)field.getKey()).equalsIgnoreCase(name))
						next = field.getValue();
			value = next;
		}
		return value;
	}

	private static String textOf(Object value)
	{
		return value == null || value instanceof Map || value instanceof List ? null : value.toString();
	}

	/** The JSON text as LinkedHashMap objects, List arrays, null, and every other value as its text. */
	private static class JsonText
	{
		private final String text;
		private int at;

		JsonText(String text)
		{
			this.text = text;
		}

		Object readValue()
			throws ProcessingException
		{
			skipSpace();
			char c = next();
			if (c == '{')
			{
				Map<String, Object> object = new LinkedHashMap<String, Object>();
				skipSpace();
				if (peek() == '}')
				{
					at++;
					return object;
				}
				do
				{
					skipSpace();
					if (next() != '"')
						throw error();
					String name = readString();
					skipSpace();
					if (next() != ':')
						throw error();
					object.put(name, readValue());
					skipSpace();
					c = next();
				}
				while (c == ',');
				if (c != '}')
					throw error();
				return object;
			}
			if (c == '[')
			{
				List<Object> array = new ArrayList<Object>();
				skipSpace();
				if (peek() == ']')
				{
					at++;
					return array;
				}
				do
				{
					array.add(readValue());
					skipSpace();
					c = next();
				}
				while (c == ',');
				if (c != ']')
					throw error();
				return array;
			}
			if (c == '"')
				return readString();
			int start = at - 1;
			while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0)
				at++;
			String literal = text.substring(start, at);
			return literal.equals("null") ? null : literal;
		}

		private String readString()
			throws ProcessingException
		{
			StringBuilder sb = new StringBuilder();
			for (char c = next(); c != '"'; c = next())
			{
				if (c == '\\')
				{
					c = next();
					switch (c)
					{
						case 'n': c = '\n'; break;
						case 't': c = '\t'; break;
						case 'r': c = '\r'; break;
						case 'b': c = '\b'; break;
						case 'f': c = '\f'; break;
						case 'u': c = (char)Integer.parseInt(text.substring(at, at += 4), 16); break;
						default: break;
					}
				}
				sb.append(c);
			}
			return sb.toString();
		}

		private void skipSpace()
		{
			while (at < text.length() && Character.isWhitespace(text.charAt(at)))
				at++;
		}

		private char peek()
		{
			return at < text.length() ? text.charAt(at) : 0;
		}

		private char next()
			throws ProcessingException
		{
			if (at >= text.length())
				throw error();
			return text.charAt(at++);
		}

		private ProcessingException error()
		{
			return ErrorFactory.create(262147, ErrorCategory.HTTP, "The response is not valid JSON near position {0}.", String.valueOf(at));
		}
	}
}
