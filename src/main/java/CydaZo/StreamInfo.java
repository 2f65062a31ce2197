package CydaZo;

/**
 * Where one packed stream lies in the archive.
 */
class StreamInfo {
   final long offset;
   final long length;

   StreamInfo(long offset, long length) {
      this.offset = offset;
      this.length = length;
   }
}
