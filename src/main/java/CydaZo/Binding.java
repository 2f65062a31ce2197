package CydaZo;

import java.io.ByteArrayInputStream;
import java.util.zip.CRC32;

/**
 * A packed stream of the archive bound to an input of a source coder.
 */
class Binding implements InputSource {
   private final ByteArrayInputStream data;
   private final CRC32 crc = new CRC32();

   Binding(CodecContext context, long offset, long length) {
      data = new ByteArrayInputStream(context.data, (int) offset, (int) length);
   }

   public int read(byte[] buffer, int offset, int length) {
      int count = data.read(buffer, offset, length);
      if (count > 0) crc.update(buffer, offset, count);
      return count;
   }

   public long getChecksum() {
      return crc.getValue();
   }

   // Reads are the same whether or not the coder has other inputs.
   public void setSingleInput(boolean value) {
   }
}
