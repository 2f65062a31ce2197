package CydaZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Named text values. Names ignore case. The rows one reader yields share one index (name to
 * position in the values), so every later row has the layout of the first; a name new to the
 * index takes the next position. A repeated value (a JSON array, or a name set with a trailing
 * "#") is kept in order and its joined text, comma-separated, stands as the single value.
 */
public class DataRow {

	private final HashMap<String, Integer> index;
	private final Vector<String> values = new Vector<String>();
	private final HashMap<String, ArrayList<String>> repeated = new HashMap<String, ArrayList<String>>();

	public DataRow() {
		this(new LinkedHashMap<String, Integer>());
	}

	public DataRow(HashMap<String, Integer> index) {
		this.index = index;
	}

	public String getValue(String name) {
		Integer position = index.get(name.toLowerCase());
		// a name put straight into the shared index keeps its own case
		if (position == null)
			for (Map.Entry<String, Integer> key : index.entrySet())
				if (key.getKey().equalsIgnoreCase(name))
					position = key.getValue();
		return position == null || position >= values.size() ? null : values.get(position);
	}

	/** The i-th of a repeated value; a single value counts as one. */
	public String getValue(String name, int i) {
		ArrayList<String> list = repeated.get(name.toLowerCase());
		if (list != null)
			return i < list.size() ? list.get(i) : null;
		return i == 0 ? getValue(name) : null;
	}

	public int count(String name) {
		ArrayList<String> list = repeated.get(name.toLowerCase());
		if (list != null)
			return list.size();
		return getValue(name) == null ? 0 : 1;
	}

	/** Sets the value; with a trailing "#" the value is added to the name's repeated values. */
	public void set(String name, String value) {
		String key = name.toLowerCase();
		if (key.endsWith("#")) {
			key = key.substring(0, key.length() - 1);
			ArrayList<String> list = repeated.get(key);
			if (list == null)
				repeated.put(key, list = new ArrayList<String>());
			list.add(value);
			value = String.join(",", list);
		}
		Integer position = index.get(key);
		if (position == null)
			index.put(key, position = index.size());
		while (values.size() <= position)
			values.add(null);
		values.set(position, value);
	}

	public HashMap<String, Integer> getIndex() {
		return index;
	}

	public Vector<String> getValues() {
		return values;
	}

	/** The names that match a pattern where "*" stands for any text, in index order. */
	public List<String> getMatchingKeys(String pattern) {
		String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
		List<String> keys = new ArrayList<String>();
		for (String key : index.keySet())
			if (key.matches(regex) && getValue(key) != null)
				keys.add(key);
		return keys;
	}
}
