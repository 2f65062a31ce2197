package CydaZo;

/** The values of a packet's three leading elements. */
class Packet {
   final long version;
   final long sequence;
   final byte[] data;

   Packet(long version, long sequence, byte[] data) {
      this.version = version;
      this.sequence = sequence;
      this.data = data;
   }
}
