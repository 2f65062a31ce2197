package CydaZo;

import java.util.zip.CRC32;

/**
 * The pipe between two coders: the source coder writes into it, and the target coder, which runs
 * after it, reads the bytes back in order.
 */
class CoderStream extends OutputSink implements InputSource {
   private final ByteQueueInputStream queue = new ByteQueueInputStream();
   private final CRC32 crc = new CRC32();

   // The bytes in the pipe are already decrypted, so the password is not needed here.
   CoderStream(String password) {
   }

   public void write(byte[] buffer, int offset, int length) {
      queue.appendRange(buffer, offset, offset + length);
   }

   public int read(byte[] buffer, int offset, int length) {
      int count = queue.read(buffer, offset, length);
      if (count > 0) crc.update(buffer, offset, count);
      return count;
   }

   public long getChecksum() {
      return crc.getValue();
   }

   // Drops what was not read.
   public void close() {
      queue.close();
   }
}
