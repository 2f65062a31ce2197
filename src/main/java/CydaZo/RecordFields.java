/*
 * Typed getters and setters over a field record, using field slots 0 to 4. Field 0 has a getter
 * but no setter. The getters pass 0 as their second argument, except field 4, which passes -1. The
 * constructor sets type 17 and tag 192.
 */
package CydaZo;

class RecordFields extends FieldRecord {

    public int getKind() { return toInt(getField(0), 0); }
    public long getStart() { return toLong(getField(1), 0L); }
    public long getEnd() { return toLong(getField(2), 0L); }
    public long getLimit() { return toLong(getField(3), 0L); }
    public long getTimeout() { return toLong(getField(4), -1L); }

    public void setStart(long x) { setField(longField(x), 1); }
    public void setEnd(long x) { setField(longField(x), 2); }
    public void setLimit(long x) { setField(longField(x), 3); }
    public void setTimeout(long x) { setField(longField(x), 4); }

    public RecordFields() {
        setType(typeField(17L));
        setTag(192);
    }
}
