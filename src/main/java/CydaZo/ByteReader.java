package CydaZo;

import java.util.Arrays;

/**
 * Reads what ByteWriter writes: big-endian ints and raw bytes.
 */
class ByteReader
{
  private final byte[] data;
  private int position = 0;

  public ByteReader(byte[] data) {
    this.data = data;
  }

  public int readInt() {
    int value = 0;
    for (int i = 0; i < 4; i++)
      value = (value << 8) | (readByte() & 0xFF);
    return value;
  }

  public byte[] readBytes(int length) {
    if (length < 0 || position + length > data.length)
      throw new IllegalStateException("Not enough data: " + length + " bytes wanted at " + position + ".");
    byte[] bytes = Arrays.copyOfRange(data, position, position + length);
    position += length;
    return bytes;
  }

  int readByte() {
    if (position >= data.length)
      throw new IllegalStateException("Unexpected end of data.");
    return data[position++];
  }

  int peekByte() {
    return position < data.length ? data[position] : -1;
  }
}
