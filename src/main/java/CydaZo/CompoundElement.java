package CydaZo;

class CompoundElement extends EncodedElement {

    HeaderCodec headerCodec = new HeaderCodec();
    BodyCodec bodyCodec = new BodyCodec();

    /**
     * Tag 48 marks this element as a compound of header and body.
     */
    public CompoundElement() { super(); tag = 48; }

    @Override
    public void encode(WriteBuffer bb) throws EncodeException {
        // Content goes to a scratch buffer first so that wrap can put the tag and length in front
        // of header and body.
        WriteBuffer temp = new WriteBuffer();
        headerCodec.encode(temp);
        bodyCodec.encode(temp);
        temp.wrap(tag);
        bb.write(temp.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] bytes, int offset) {
        // Each stage returns the new offset. An incomplete stage stops there so the caller can
        // resume with more bytes.
        offset = headerCodec.decode(bytes, offset);
        if (!headerCodec.complete) return offset;
        offset = bodyCodec.decode(bytes, offset);
        if (!bodyCodec.complete) return offset;
        return decodeRest(bytes, offset);
    }

}
