package CydaZo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Lays out MySQL client/server protocol packets: each payload follows a 3-byte little-endian length
 * and a sequence id. The packets answer a command, so they count from sequence 1.
 */
final class PacketEncoder
{
    static final int CLIENT_DEPRECATE_EOF = 0x01000000;
    static final int SERVER_MORE_RESULTS_EXISTS = 0x0008;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private final Charset charset;
    private int sequence = 1;

    PacketEncoder(Charset charset) {
        this.charset = charset;
    }

    /**
     * A text-protocol result set: column count, column definitions, EOF (left out with
     * CLIENT_DEPRECATE_EOF), one packet per row, and the end marker. A byte[] value goes out as its
     * bytes; text the charset cannot encode fails with CharacterCodingException.
     */
    public static byte[] encode(SessionContext session, ResultDescriptor descriptor, boolean moreResults, Charset charset, int capabilities) throws CharacterCodingException {
        PacketEncoder encoder = new PacketEncoder(charset);
        encoder.lengthInt(descriptor.getColumns().size()).endPacket();
        for (ColumnDef column : descriptor.getColumns()) {
            encoder.column(column, column.schemaName, column.tableName, false);
        }
        int status = session.getState().status | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0);
        if ((capabilities & CLIENT_DEPRECATE_EOF) == 0) {
            encoder.end(status, 0);
        }
        for (Object[] row : descriptor.getRows()) {
            for (Object value : row) {
                if (value == null) {
                    encoder.int1(0xfb);
                } else if (value instanceof byte[] bytes) {
                    encoder.lengthInt(bytes.length).payload.writeBytes(bytes);
                } else {
                    encoder.lengthString(String.valueOf(value));
                }
            }
            encoder.endPacket();
        }
        return encoder.end(status, capabilities).toByteArray();
    }

    /** A protocol 4.1 column definition; in a field list it ends with a NULL default value. */
    public PacketEncoder column(ColumnDef column, String schema, String table, boolean fieldList) throws CharacterCodingException {
        lengthString("def").lengthString(schema).lengthString(table).lengthString(table).lengthString(column.name).lengthString(column.name);
        lengthInt(0x0c).int2(column.charset).int4(column.size).int1(column.type).int2(column.flags).int1(column.decimals).int2(0);
        if (fieldList) {
            int1(0xfb);
        }
        return endPacket();
    }

    /** An EOF packet, or with CLIENT_DEPRECATE_EOF an OK packet under the EOF header. */
    public PacketEncoder end(int status, int capabilities) {
        if ((capabilities & CLIENT_DEPRECATE_EOF) != 0) {
            return int1(0xfe).lengthInt(0).lengthInt(0).int2(status).int2(0).endPacket();
        }
        return int1(0xfe).int2(0).int2(status).endPacket();
    }

    public PacketEncoder error(ServerError error) throws CharacterCodingException {
        int1(0xff).int2(error.code).int1('#');
        payload.writeBytes(error.sqlState.getBytes(StandardCharsets.US_ASCII));
        payload.writeBytes(text(error.message));
        return endPacket();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private PacketEncoder endPacket() {
        int length = payload.size();
        out.write(length);
        out.write(length >> 8);
        out.write(length >> 16);
        out.write(sequence++);
        out.writeBytes(payload.toByteArray());
        payload.reset();
        return this;
    }

    private PacketEncoder int1(int value) {
        payload.write(value);
        return this;
    }

    private PacketEncoder int2(int value) {
        return int1(value).int1(value >> 8);
    }

    private PacketEncoder int4(int value) {
        return int2(value).int2(value >> 16);
    }

    /** Length-encoded integer: one byte below 251, else 0xfc, 0xfd or 0xfe and 2, 3 or 8 bytes. */
    private PacketEncoder lengthInt(long value) {
        if (value < 251) {
            return int1((int) value);
        }
        int bytes = value < 0x10000 ? 2 : value < 0x1000000 ? 3 : 8;
        int1(bytes == 2 ? 0xfc : bytes == 3 ? 0xfd : 0xfe);
        for (int i = 0; i < bytes; i++) {
            int1((int) (value >> (8 * i)));
        }
        return this;
    }

    /** Length-encoded string; null is written as the empty string. */
    private PacketEncoder lengthString(String value) throws CharacterCodingException {
        byte[] bytes = value == null ? new byte[0] : text(value);
        lengthInt(bytes.length);
        payload.writeBytes(bytes);
        return this;
    }

    private byte[] text(String value) throws CharacterCodingException {
        ByteBuffer buffer = charset.newEncoder().encode(CharBuffer.wrap(value));
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
