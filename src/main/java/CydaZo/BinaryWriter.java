package CydaZo;

import java.nio.charset.StandardCharsets;

/**
 * A self-describing binary layout: every value is preceded by a one-byte marker, and strings and
 * byte chunks by their length. BinaryReader reads it back.
 */
class BinaryWriter extends ByteWriter
{
    static final int STRUCT = '{', STRUCT_END = '}', ARRAY = '[', ARRAY_END = ']', STRING = 's', BYTES = 'b';

    public void beginStruct() { writeByte(STRUCT); }

    public void endStruct() { writeByte(STRUCT_END); }

    public void beginArray() { writeByte(ARRAY); }

    public void endArray() { writeByte(ARRAY_END); }

    public void writeString(String value)
    {
        writeByte(STRING);
        writeChunk(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeBytes(byte[] bytes)
    {
        writeByte(BYTES);
        writeChunk(bytes);
    }

    private void writeChunk(byte[] bytes)
    {
        writeInt(bytes.length);
        super.writeBytes(bytes);
    }
}
