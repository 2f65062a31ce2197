/*
 * Steps through the matches of a regex Matcher, keeping the bounds of the current match and where
 * the match before it ended. The constructor calls reset, which already runs the first find, so
 * isMatchAvailable and group answer for the first match straight away. Each later find moves on by
 * one match.
 */
package CydaZo;

import java.util.regex.Matcher;

class MatcherCursor
{
    private Matcher matcher = null;
    private int matchStart = 0;
    private int matchEnd = 0;
    private int previousEnd = 0;
    private boolean hasCurrentMatch = false;
    private String input ="";
    //---------------------------------------------------------------------------//
    public MatcherCursor(String input, final Matcher matcher)
    {
        this.input = input;
        this.matcher = matcher;
        this.reset();
    }
    //---------------------------------------------------------------------------//
    public boolean isMatchAvailable()
    {
        return hasCurrentMatch;
    }
    //---------------------------------------------------------------------------//
    public boolean find()
    {
        boolean found = false;
        // With no matcher, find reports no match and leaves the bounds untouched.
        if (matcher != null)
        {
            found = matcher.find();
            if (found)
            {
                // Example: a matcher for "a" on "xaxa" first gives start 1, end 2 and previousEnd
                // 0; the next find gives start 3, end 4 and previousEnd 2.
                previousEnd = matchEnd;
                matchStart = matcher.start();
                matchEnd =  matcher.end();
            }
        }

        hasCurrentMatch = found;
        return found;
    }
    //---------------------------------------------------------------------------//
    public String group(int index)
    {
        return matcher.group(index);
    }
    //---------------------------------------------------------------------------//
    public void reset()
    {
        if (matcher !=null)
        {
            matcher.reset();
        }

        matchStart = 0;
        matchEnd = 0;
        previousEnd = 0;
        hasCurrentMatch = find();
    }
    //---------------------------------------------------------------------------//
}
