/*
 * Holds a type code and a byte payload and serializes them as the type, the length, then the
 * bytes. The ByteReader constructor reads them back in that same order.
 */
package CydaZo;

class TypedPayload
{
  public int type = 0;
  public byte[] payload = SharedConstants.EMPTY_BYTES;

  TypedPayload(ByteReader data) {
    this.type = data.readInt();
    this.payload = data.readBytes(data.readInt());
  }

  public TypedPayload()
  {
    this.type = 0;
  }

  public TypedPayload(int type, byte[] bytes) {
    this.type = type;
    this.payload = bytes;
  }

  public byte[] toBytes()
  {
    ByteWriter writer = new ByteWriter();
    writer.writeInt(this.type);
    // A null payload is written as length 0 with no bytes.
    int length = this.payload == null ? 0 : this.payload.length;
    writer.writeInt(length);
    if (length > 0) {
      writer.writeBytes(this.payload);
    }
    return writer.toByteArray();
  }
}
