package CydaZo;

/**
 * What a coder reads from; getChecksum is the CRC-32 of the bytes read so far.
 */
interface InputSource {
   int read(byte[] buffer, int offset, int length);

   long getChecksum();
}
