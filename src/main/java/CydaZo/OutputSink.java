package CydaZo;

/**
 * Where a coder writes; setSize gives the number of bytes the folder says will come.
 */
abstract class OutputSink {
   private long size = -1;

   public abstract void write(byte[] buffer, int offset, int length);

   public void setSize(long size) {
      this.size = size;
   }

   public long getSize() {
      return size;
   }
}
