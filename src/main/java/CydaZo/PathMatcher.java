/*
 * Matches JSON values against a path expression that is parsed into one of four modes: 3 accepts
 * everything, 0 tests a value's name, 1 tests its path, and 2 walks "/"-separated segments. In
 * mode 2 the caller drives a stack of MatchState entries. An update with a null current starts a
 * match, and later updates swap in new values and cut the stack back. matches tests the top state
 * and, on a partial match, pushes a state for the next segment. parse resets all state before
 * reading a new expression.
 */
package CydaZo;

import java.util.Vector;

class PathMatcher
{
    /**
     * Stays 0 after a failed parse, since reset sets it to 0 and no branch changes it when the
     * result is non-zero.
     */
    private int mode;
    private PathSegmentParser pathParser;
    private ExpressionParser simpleSegment;
    private Vector segments;
    private Vector states;

    public PathMatcher()
    {
        pathParser = new PathSegmentParser();
        simpleSegment = new ExpressionParser();
        segments = new Vector();
        states = new Vector();
        this.reset();
    }

    //----------------------------------------------- public ------------------------------------------------------//
    public void reset()
    {
        mode = 0;
        pathParser.clear();
        simpleSegment.reset();
        segments.clear();
        states.clear();
    }

    public String getPathString()
    {
        return pathParser.getValue();
    }

    public int parse(String expression)
    {
        this.reset();

        // Trimming works on a copy, so pathParser keeps the expression as it was given.
        PathSegmentParser parser = new PathSegmentParser();
        parser.set(expression);
        parser.trim();

        this.pathParser.set(expression);

        int result = 0;

        // An empty or blank expression, or one that starts with "/" after trimming, matches every
        // value.
        if (parser.length() == 0 || parser.startsWith("/"))
            mode = 3;

        else if (parser.isMarker("@"))
        {
            result = simpleSegment.parse(expression);
            if (result == 0)
                mode = 0;
        }

        else if (parser.isMarker("/"))
        {
            PathSegmentParser segParser = new PathSegmentParser();
            SegmentSplitter splitter = new SegmentSplitter();

            splitter.init(expression, "/");
            while (splitter.hasMore())
            {
                segParser.set(splitter.next());
                segParser.trim();

                // Empty pieces are skipped, so "a//b" yields two segments; the first piece that
                // fails to parse returns its code here and leaves mode at 0.
                if (segParser.length() > 0)
                {
                    ExpressionParser segment = new ExpressionParser();
                    result = segment.parse(segParser.getValue());

                    if (result != 0)
                        return result;

                    segments.add(segment);
                }
            }
            if (result == 0)
                mode = 2;
        }

        else
        {
            result = simpleSegment.parse(expression);
            // In this mode a name/value or counted expression is reported as error 1.
            if (simpleSegment.hasNameAndValue() || simpleSegment.isCounted())
                result = 1;

            if (result == 0)
                mode = 1;
        }

        return result;
    }

    public boolean matches(JsonValue value)
    {
        // CATCH-ALL
        if (mode == 3)
            return true;

        // ATTRIBUTE EXPRESSION
        if (mode == 0)
        {
            return simpleSegment.matchesName(value);
        }

        // SIMPLE EXPRESSION MATCH
        if (mode == 1)
        {
            return simpleSegment.matchesPath(value);
        }

        if (mode == 2)
        {
            if (states.size() == 0)
                return false;

            // Only the top of the stack is tested against the value.
            MatchState state = (MatchState) states.lastElement();

            // A state with no remainder matches only once its index has passed the last segment;
            // otherwise the value does not match.
            if (state.getRemainder() == null)
            {
                if (state.getIndex() >= segments.size())
                    return true;
            }

            // EXACT MATCH CRITERIA
            else
            {
                if (state.matches(value, (ExpressionParser) segments.get(state.getIndex())))
                {
                    // LAST SEGMENT MATCHED
                    if (state.getIndex() == (segments.size() - 1))
                        return true;

                    // PROGRESS SEGMENT INDEX
                    MatchState next = new MatchState();
                    // The pushed state starts from this value, so an update that replaces this
                    // value acts on this state.
                    next.setInput(value);
                    next.setIndex(state.getIndex() + 1);

                    // CACHE THE REMAINING EXPRESSION
                    if (segments.size() > (state.getIndex()+1))
                        next.setRemainder(((ExpressionParser)segments.get(state.getIndex()+1)).getRemainder());

                    states.add(next);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * current is null at the start of a new match, which resets the stack. Otherwise the first
     * state, when it holds current, takes the new value; a later state holding current is dropped
     * with every deeper one, so the new value is tested again from the state before it.
     */
    public void update(JsonValue current, JsonValue value)
    {
        if (mode != 2)
            return;

        // START A NEW MATCH
        if (current == null)
        {
            states.clear();
            MatchState state = new MatchState();
            state.setInput(value);

            // PROCESS ONLY THE FIRST SEGMENT FOR PRE-INITIALIZATION
            ExpressionParser first = (ExpressionParser)segments.get(0);
            // process stays false when the first segment is neither kind and does not match the
            // value; then no state is pushed, and matches returns false until the next start.
            boolean process = false;

            // NAME/VALUE OR COUNTED SEGMENT
            if (first.hasNameAndValue() || first.isCounted())
            {
                // Index 0 leaves the first segment to be tested in matches; index 1 means the
                // value has already passed it.
                state.setIndex(0);
                process = true;
            }

            // ONLY INITALIZE WITH A PATH VALUE MATCH
            else if (first.matchesPath(value))
            {
                state.setIndex(1);
                process = true;
            }

            // SET REMAINING EXPRESSION
            if (segments.size() > 1)
                state.setRemainder(((ExpressionParser)segments.get(1)).getRemainder());

            // INITIALIZE
            if (process)
                states.add(state);
        }

        // PROCEED WITH UPDATE
        else
        {
            for (int i=0; i<states.size(); i++)
            {
                MatchState state = (MatchState) states.get(i);
                if (state.getInput() == current)
                {
                    state.replaceInput(value);
                    // Index 0 is never removed. For example, with three states and current held by
                    // the state at index 1, states 2 and 1 are removed and only the root remains.
                    for (int j=states.size()-1; j>=Math.max(i, 1); j--)
                    {
                        states.removeElementAt(j);
                    }
                }
            }
        }
    }
}
