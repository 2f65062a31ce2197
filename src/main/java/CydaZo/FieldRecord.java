package CydaZo;

/**
 * Positional fields after a type: the type is component 0, field i is component i + 1.
 */
class FieldRecord extends Asn1Element {

    public void setType(Asn1Value type) {
        setComponent(type, 0);
    }

    public void setField(Asn1Value field, int index) {
        setComponent(field, index + 1);
    }

    public Asn1Value getField(int index) {
        return Asn1Value.from(getComponent(index + 1));
    }

    public static Asn1Value typeField(long type) {
        return Asn1Value.of(10, type);
    }

    public static Asn1Value longField(long value) {
        return Asn1Value.of(2, value);
    }

    /** A field that is absent, or not an INTEGER with content, gives the default. */
    public static long toLong(Asn1Value field, long defaultValue) {
        return field == null || field.tag != 2 || field.content.length == 0 ? defaultValue : field.toLong();
    }

    public static int toInt(Asn1Value field, int defaultValue) {
        return (int) toLong(field, defaultValue);
    }
}
