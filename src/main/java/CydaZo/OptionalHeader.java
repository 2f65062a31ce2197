package CydaZo;

/** An optional header under a context tag; its content is the encoded value it holds. */
class OptionalHeader extends Asn1Value {
   private boolean present;

   public void setPresent(boolean present) {
      this.present = present;
   }

   public boolean isPresent() {
      return this.present;
   }

   public void setContextTag(int tag) {
      this.tag = tag;
   }
}
