package CydaZo;

class PacketCodec extends TaggedEntity {
   OptionalHeader headerA;
   Trailer trailer;
   OptionalHeader headerB;
   private boolean headerAParsed;
   private boolean headerBParsed;

   public PacketCodec() {
      this.headerA = new OptionalHeader();
      this.trailer = new Trailer();
      this.headerB = new OptionalHeader();
      this.headerAParsed = false;
      this.headerBParsed = false;
      this.headerA.setPresent(false);
      this.headerA.tag = 161;
      this.headerB.setPresent(false);
      this.headerB.tag = 162;
   }

   public PacketCodec(Packet packet) {
      super(packet);
      this.headerA = new OptionalHeader();
      this.trailer = new Trailer();
      this.headerB = new OptionalHeader();
      this.headerAParsed = false;
      this.headerBParsed = false;
      this.headerA.setPresent(false);
      this.headerA.tag = 161;
      this.headerB.setPresent(false);
      this.headerB.tag = 162;
   }

   @Override
   public void writeTo(WriteBuffer entityWriteBuffer) throws WrappedException {
      // Children are written into a separate buffer first so the whole body can be wrapped with
      // this entity's tag and length in one step.
      WriteBuffer internalWriteBuffer = new WriteBuffer();
      this.firstElement.writeTo(internalWriteBuffer);
      this.secondElement.writeTo(internalWriteBuffer);
      this.thirdElement.writeTo(internalWriteBuffer);
      // Optional headers are written only when present, each re-tagged with its context number, in
      // the same order parse expects: three elements, header A, trailer, header B.
      if (this.headerA.isPresent()) {
         this.headerA.setContextTag(161);
         this.headerA.writeTo(internalWriteBuffer);
      }

      this.trailer.writeTo(internalWriteBuffer);
      if (this.headerB.isPresent()) {
         this.headerB.setContextTag(162);
         this.headerB.writeTo(internalWriteBuffer);
      }

      internalWriteBuffer.wrap(this.tag);
      entityWriteBuffer.write(internalWriteBuffer.toByteArray());
   }

   @Override
   protected int parse(byte[] buffer, int entityOffset) {
      int bytesRead = this.firstElement.parse(buffer, entityOffset);
      // Each stage stops at the first invalid element and returns the offset reached, leaving
      // later parts unparsed.
      if (!this.firstElement.valid) {
         return bytesRead;
      } else {
         bytesRead = this.secondElement.parse(buffer, bytesRead);
         if (!this.secondElement.valid) {
            return bytesRead;
         } else {
            bytesRead = this.thirdElement.parse(buffer, bytesRead);
            if (!this.thirdElement.valid) {
               return bytesRead;
            } else {
               // The presence check for header A happens only once per instance; a re-parse reuses
               // the earlier decision.
               if (!this.headerAParsed) {
                  // With no bytes left there is no tag to peek at, so parsing stops before the
                  // trailer.
                  if (bytesRead >= buffer.length) {
                     return bytesRead;
                  }

                  this.parseHeaderA(buffer, bytesRead);
               }

               if (this.headerA.isPresent()) {
                  bytesRead = this.headerA.parse(buffer, bytesRead);
               }

               bytesRead = this.trailer.parse(buffer, bytesRead);
               if (!this.trailer.valid) {
                  return bytesRead;
               } else {
                  // Header B is optional at the end of the buffer; running out of bytes after the
                  // trailer is not an error.
                  if (bytesRead < buffer.length) {
                     if (!this.headerBParsed) {
                        this.parseHeaderB(buffer, bytesRead);
                     }

                     if (this.headerB.isPresent()) {
                        bytesRead = this.headerB.parse(buffer, bytesRead);
                     }
                  }

                  // finishParse receives the offset after the last part consumed.
                  return this.finishParse(buffer, bytesRead);
               }
            }
         }
      }
   }

   // The optional first header is present only when the next tag is 161.
   protected void parseHeaderA(byte[] buffer, int offset) {
      int possibleHeaderAType = this.readTag(buffer, offset);
      if (possibleHeaderAType == 161) {
         this.headerA.setPresent(true);
      } else {
         this.headerA.setPresent(false);
      }

      this.headerAParsed = true;
   }

   // The optional second header is present only when the next tag is 162.
   protected void parseHeaderB(byte[] buffer, int offset) {
      // A tag other than 162, including trailing data of another kind, leaves header B absent.
      int possibleHeaderBType = this.readTag(buffer, offset);
      if (possibleHeaderBType == 162) {
         this.headerB.setPresent(true);
      } else {
         this.headerB.setPresent(false);
      }

      this.headerBParsed = true;
   }
}
