package CydaZo;

/**
 * A coder spec of a folder: its 7z method id, properties and port counts.
 */
class CoderInfo {
   final long methodId;
   final byte[] properties;
   int inputCount = 1;
   int outputCount = 1;

   CoderInfo(long methodId, byte[] properties) {
      this.methodId = methodId;
      this.properties = properties;
   }
}
