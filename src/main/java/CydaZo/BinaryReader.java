package CydaZo;

import java.nio.charset.StandardCharsets;

/**
 * Reads the layout BinaryWriter writes, checking each marker.
 */
class BinaryReader extends ByteReader
{
    public BinaryReader(byte[] data)
    {
        super(data);
    }

    public void beginStruct() { expect(BinaryWriter.STRUCT); }

    public void endStruct() { expect(BinaryWriter.STRUCT_END); }

    public void beginArray() { expect(BinaryWriter.ARRAY); }

    public void endArray() { expect(BinaryWriter.ARRAY_END); }

    public boolean hasNextElement()
    {
        return peekByte() != BinaryWriter.ARRAY_END;
    }

    public String readString()
    {
        expect(BinaryWriter.STRING);
        return new String(readBytes(readInt()), StandardCharsets.UTF_8);
    }

    public byte[] readBytes()
    {
        expect(BinaryWriter.BYTES);
        return readBytes(readInt());
    }

    private void expect(int marker)
    {
        int found = readByte();
        if (found != marker)
            throw new IllegalStateException("Expected '" + (char) marker + "' but found '" + (char) found + "'.");
    }
}
