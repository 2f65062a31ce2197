package CydaZo;

/**
 * The archive bytes that packed streams point into.
 */
class CodecContext {
   final byte[] data;

   CodecContext(byte[] data) {
      this.data = data;
   }
}
