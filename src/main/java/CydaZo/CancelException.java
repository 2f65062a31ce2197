package CydaZo;

/**
 * Thrown to stop a decode, e.g. from the caller's OutputSink; CoderChain passes it on unchanged.
 */
class CancelException extends RuntimeException {
}
