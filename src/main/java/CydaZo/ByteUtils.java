package CydaZo;

/**
 * Byte array helpers.
 */
class ByteUtils {

    /** A copy of the array, or null for null. */
    public static byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }
}
