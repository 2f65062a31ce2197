/*
 * Builds a TLV node with a fixed descriptor and format code, whose numbered slots hold a name
 * string, a long and a filter entry.
 */
package CydaZo;

class SessionFilterEncoder extends TlvNode {

   public SessionFilterEncoder(){
      this.setDescriptor(createULong(0x28L));
      this.setFormatCode(0xc0);
   }

   public void addString(String name) {
      this.setField(createString(name), 0x00);
   }

   public void addLong(long value) {
      this.setField(createLong(value), 0x01);
   }

   public void addSelector(String selector) {
      // slot 7 holds the filter map
      this.setField(buildSelector(selector), 0x07);
   }

   /**
    * Writes slot 7, the same slot addSelector uses.
    */
   public void addSessionFilter(String filter) {
      this.setField(buildSessionFilter(filter), 0x07);
   }

   /**
    * Returns a pair of the symbol "selector" and the selector string, which carries its own
    * descriptor.
    */
   private TlvNode buildSelector(String selector) {
      TlvNode grpNode = new TlvNode();
      grpNode.setFormatCode(0xC1);
      grpNode.setField(createSymbol("selector"), 0x00);
      
      TlvNode selectorStr = createString(selector);

      selectorStr.setDescriptor(createULong(77567109365764L));
      grpNode.setField(selectorStr, 0x01);
      return grpNode; 
   }

   private TlvNode buildSessionFilter(String filter) {
      TlvNode grpNode = new TlvNode();
      grpNode.setFormatCode(0xC1);
      grpNode.setField(createSymbol("com.microsoft:session-filter"), 0x00);
      // The literal text "null" becomes a null node rather than a string.
      if ( PropertyUtils.isEqual(filter, "null") ){
         grpNode.setField(createNull(),0x01);
      }else{
         grpNode.setField(createString(filter),0x01);
      }
      return grpNode; 
   }

}
