package CydaZo;

/** An element that cannot be encoded. */
class EncodeException extends Exception {

    public EncodeException(String message) {
        super(message);
    }
}
