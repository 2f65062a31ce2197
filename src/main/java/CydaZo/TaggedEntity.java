package CydaZo;

/**
 * A DER element that starts with three elements (INTEGER version, INTEGER sequence, OCTET STRING
 * data) under its own tag. decode reads the tag and length, then parse reads the content.
 */
abstract class TaggedEntity {
   int tag = 0x30;
   Asn1Value firstElement = new Asn1Value();
   Asn1Value secondElement = new Asn1Value();
   Asn1Value thirdElement = new Asn1Value();
   boolean valid;
   private int contentEnd;

   TaggedEntity() {
   }

   TaggedEntity(Packet packet) {
      this.firstElement = Asn1Value.of(2, packet.version);
      this.secondElement = Asn1Value.of(2, packet.sequence);
      this.thirdElement = new Asn1Value(4, packet.data);
   }

   public abstract void writeTo(WriteBuffer buffer) throws WrappedException;

   protected abstract int parse(byte[] buffer, int offset);

   public int decode(byte[] buffer, int offset) {
      int[] header = Asn1Value.header(buffer, offset);
      if (header == null || header[0] != this.tag) {
         this.valid = false;
         return offset;
      }
      this.contentEnd = header[1] + header[2];
      return this.parse(buffer, header[1]);
   }

   protected int readTag(byte[] buffer, int offset) {
      return buffer[offset] & 0xff;
   }

   /** The entity is valid when its parts end just where its length says. */
   protected int finishParse(byte[] buffer, int offset) {
      this.valid = offset == this.contentEnd;
      return offset;
   }
}
