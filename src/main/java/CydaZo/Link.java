package CydaZo;

/**
 * A binding in a folder: output port sourcePort of coder sourceCoder feeds input port targetPort
 * of coder targetCoder.
 */
class Link {
   final int sourceCoder;
   final int sourcePort;
   final int targetCoder;
   final int targetPort;

   Link(int sourceCoder, int sourcePort, int targetCoder, int targetPort) {
      this.sourceCoder = sourceCoder;
      this.sourcePort = sourcePort;
      this.targetCoder = targetCoder;
      this.targetPort = targetPort;
   }
}
