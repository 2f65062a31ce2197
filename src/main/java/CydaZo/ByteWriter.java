package CydaZo;

import java.io.ByteArrayOutputStream;

/**
 * Writes ints big-endian and raw bytes into a growing buffer.
 */
class ByteWriter
{
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void writeInt(int value) {
    out.write(value >>> 24);
    out.write(value >>> 16);
    out.write(value >>> 8);
    out.write(value);
  }

  public void writeBytes(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  void writeByte(int value) {
    out.write(value);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }
}
