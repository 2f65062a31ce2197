/*
 * Holds a label and a list of byte chunks, and moves them to and from a binary stream as one
 * struct: first the label string, then an array of byte strings.
 */
package CydaZo;

import java.util.Vector;

class KeyedBlobs
{
    public String label = "";
    public Vector<byte[]> chunks = new Vector<byte[]>();
    //-------------------------------------------------//
    public void readFrom(BinaryReader reader)
    {
        reader.beginStruct();
        label = reader.readString();

        reader.beginArray();
        while(reader.hasNextElement())
        {
            byte[] bytes = reader.readBytes();
            // Chunks are appended to any already held, so reading into a used instance keeps its
            // earlier chunks.
            chunks.add(bytes);
        }
        reader.endArray();
        reader.endStruct();
    }
    //-------------------------------------------------//
    public void writeTo(BinaryWriter writer)
    {
        // Fields are written in the order readFrom expects them.
        writer.beginStruct();
        writer.writeString(label);
        writer.beginArray();
        for(int i=0; i < chunks.size(); i++)
        {
            byte[] bytes = chunks.get(i);
            writer.writeBytes(bytes);
        }
        writer.endArray();
        writer.endStruct();
    }
    //-------------------------------------------------//
    @Override
    public String toString()
    {
        return label;
    }
}
