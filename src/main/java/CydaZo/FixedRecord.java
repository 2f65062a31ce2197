/*
 * ASN.1 element with tag 24 and tag class 192. addItem stores a value at component index 0, the
 * same index getItem reads.
 */
package CydaZo;

class FixedRecord extends Asn1Element {
    public void addItem(Asn1Value item) {
        setComponent(item, 0);
    }

    public Asn1Value getItem() {
        return Asn1Value.from(getComponent(0));
    }

    public FixedRecord() {
        setTag(encodeTag(24L));
        setTagClass(192);
    }
}
