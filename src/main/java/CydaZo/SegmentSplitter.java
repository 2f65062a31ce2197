package CydaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the parts of a text between delimiters one at a time; a delimiter inside a [...]
 * selector does not split.
 */
class SegmentSplitter
{
    private final List<String> parts = new ArrayList<String>();
    private int next;

    public void init(String text, String delimiter)
    {
        parts.clear();
        next = 0;
        int start = 0;
        int depth = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '[')
                depth++;
            else if (c == ']')
                depth--;
            else if (depth == 0 && text.startsWith(delimiter, i))
            {
                parts.add(text.substring(start, i));
                start = i + delimiter.length();
            }
        }
        parts.add(text.substring(start));
    }

    public boolean hasMore()
    {
        return next < parts.size();
    }

    public String next()
    {
        return parts.get(next++);
    }
}
