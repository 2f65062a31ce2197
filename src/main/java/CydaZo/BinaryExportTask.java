/*
 * Output task that encodes a result descriptor into bytes using the connection's session, charset
 * and capabilities, then writes those bytes to the connection's output in one call.
 */
package CydaZo;

final class BinaryExportTask extends OutputTask
{
    private ResultDescriptor descriptor;

    public BinaryExportTask(ClientConnection connection, ResultDescriptor descriptor) {
        super(connection);
        this.descriptor = descriptor;
    }

    @Override
    public void writeOutput() throws RuntimeException {
        byte[] data;
        try {
            // Any failure during encoding is rethrown as a RuntimeException that carries the
            // original message and cause, so nothing is written.
            data = PacketEncoder.encode(this.connection.getSession(), this.descriptor, false, this.connection.getCharset(), this.connection.getCapabilities());
        }
        catch (Exception e) {
            throw new RuntimeException(PropertyUtils.getMessage(e), e);
        }
        this.connection.getOutput().write(data, 0, data.length);
    }

    @Override
    public long getSize() {
        // No byte count is computed before writeOutput runs, so this returns -1.
        return -1L;
    }
}
