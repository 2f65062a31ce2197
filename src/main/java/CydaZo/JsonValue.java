package CydaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * A value a JSON reader is at: its path from the root with ":" between names (e.g. json:channels)
 * and the plain fields read so far, which path tests such as [@id='C1'] look at.
 */
class JsonValue
{
    private final String path;
    private final Map<String, String> attributes = new HashMap<String, String>();

    /** parent is null for the root, whose path is its own name. */
    public JsonValue(JsonValue parent, String name)
    {
        path = parent == null ? name : parent.getPath() + ":" + name;
    }

    public String getPath()
    {
        return path;
    }

    public void setAttribute(String name, String value)
    {
        attributes.put(name, value);
    }

    /** Copies the attribute's text into out; false when there is no such attribute. */
    public boolean getAttribute(String name, PathSegmentParser out)
    {
        String value = attributes.get(name);
        out.set(value);
        return value != null;
    }
}
