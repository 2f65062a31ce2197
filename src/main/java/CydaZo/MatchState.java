package CydaZo;

/**
 * One step of a multi-segment path match: the value matched so far (input), the index of the
 * next segment to match and the remaining expression text (null once past the last segment).
 */
class MatchState
{
    private JsonValue input;
    private int index;
    private String remainder;
    // values that matched a counted segment ("name[n]") while this state was the newest
    private int count;

    public JsonValue getInput()
    {
        return input;
    }

    public void setInput(JsonValue input)
    {
        this.input = input;
    }

    /**
     * Moves the state on to the next value at the same place, e.g. the next array element; counting
     * starts again inside it.
     */
    public void replaceInput(JsonValue input)
    {
        this.input = input;
        count = 0;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getRemainder()
    {
        return remainder;
    }

    public void setRemainder(String remainder)
    {
        this.remainder = remainder;
    }

    /**
     * The value must match the segment's path, past the first segment as the field right under
     * the input; a [@name=value] test must hold too, and a counted segment matches only its n-th
     * matching value.
     */
    public boolean matches(JsonValue value, ExpressionParser segment)
    {
        if (index > 0 ? !value.getPath().equals(input.getPath() + ":" + segment.getRemainder()) : !segment.matchesPath(value))
            return false;
        if (segment.hasNameAndValue())
            return segment.matchesName(value);
        if (segment.isCounted())
            return ++count == segment.getCount();
        return true;
    }
}
