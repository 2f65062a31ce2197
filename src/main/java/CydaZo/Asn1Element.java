package CydaZo;

import java.util.ArrayList;

/**
 * A constructed DER element: tag class bits, tag number, and components kept in their encoded
 * form.
 */
class Asn1Element {

    private int tag;
    private int tagClass;
    private final ArrayList<byte[]> components = new ArrayList<>();

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTagClass(int tagClass) {
        this.tagClass = tagClass;
    }

    /** A tag number as the low bits of the identifier octet, which holds numbers up to 30. */
    public static int encodeTag(long number) {
        if (number < 0 || number > 30) {
            throw new IllegalArgumentException("Tag number " + number + " needs the multi-byte identifier form.");
        }
        return (int) number;
    }

    public void setComponent(Asn1Value item, int index) {
        while (components.size() <= index) {
            components.add(null);
        }
        components.set(index, item.encode());
    }

    /** The component's encoding, or null when it was never set. */
    public byte[] getComponent(int index) {
        return index < components.size() ? components.get(index) : null;
    }

    /** The components in order (one never set as NULL) under the constructed identifier. */
    public void writeTo(WriteBuffer buffer) {
        WriteBuffer content = new WriteBuffer();
        for (byte[] component : components) {
            content.write(component != null ? component : new byte[] { 5, 0 });
        }
        content.wrap(tagClass | 0x20 | tag);
        buffer.write(content.toByteArray());
    }
}
