package CydaZo;

/** A packet trailer: an OCTET STRING. */
class Trailer extends Asn1Value {
   Trailer() {
      super(4, new byte[0]);
   }
}
