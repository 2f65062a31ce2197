package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class WireProtocolTest
{
    static final Charset UTF8 = StandardCharsets.UTF_8;

    /** Splits packets, checking the 3-byte length and the sequence ids counting from 1. */
    static List<byte[]> packets(byte[] data) {
        List<byte[]> list = new ArrayList<>();
        for (int at = 0; at < data.length; ) {
            int length = (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16;
            assertEquals(list.size() + 1, data[at + 3]);
            list.add(java.util.Arrays.copyOfRange(data, at + 4, at + 4 + length));
            at += 4 + length;
        }
        return list;
    }

    /** The n-th length-encoded string (all short) of a payload. */
    static String text(byte[] p, int n) {
        int at = 0;
        for (int i = 0; i < n; i++) at += 1 + p[at];
        return new String(p, at + 1, p[at], UTF8);
    }

    static ColumnDef column(String name, int type) {
        ColumnDef c = new ColumnDef();
        c.name = name;
        c.type = type;
        c.charset = 33;
        return c;
    }

    @Test
    void fieldListForAllowedAndDeniedUser() throws Exception {
        SessionContext.Catalog catalog = new SessionContext.Catalog();
        SessionContext.Schema shop = new SessionContext.Schema("shop");
        shop.tables.put("orders", List.of(column("id", 3), column("total", 246)));
        shop.grants.put("alice", Set.of("SELECT"));
        catalog.schemas.put("shop", shop);
        SessionContext session = new SessionContext(5, catalog, catalog);
        session.getState().user = new SessionContext.User("alice", "localhost");
        session.getState().database = shop;
        ClientConnection connection = new ClientConnection(session, UTF8, 0);

        Response allowed = new FieldListHandler(connection, session).execute(new CommandPacket(4, "orders"));
        List<byte[]> p = packets(allowed.encode(UTF8, 0));
        assertEquals(3, p.size());
        assertEquals("shop", text(p.get(0), 1));
        assertEquals("id", text(p.get(0), 4));
        assertEquals("total", text(p.get(1), 4));
        assertEquals((byte) 0xfe, p.get(2)[0]);

        // No database selected: the check runs on INFORMATION_SCHEMA, where alice holds nothing.
        session.getState().database = null;
        Response denied = new FieldListHandler(connection, session).execute(new CommandPacket(4, "orders"));
        assertEquals(1044, ((ErrorResponse) denied).getError().code);
        byte[] error = packets(denied.encode(UTF8, 0)).get(0);
        assertEquals((byte) 0xff, error[0]);
        assertEquals("#42000Access denied for user 'alice'@'localhost'. The user alice does not have the permission for COM_FIELD_LIST orders",
                new String(error, 3, error.length - 3, UTF8));
    }

    @Test
    void binaryExportOfTwoRows() {
        SessionContext session = new SessionContext(1, null, null);
        ResultDescriptor result = new ResultDescriptor(List.of(column("id", 3), column("name", 253)),
                List.of(new Object[] { 1, new byte[] { (byte) 0xff } }, new Object[] { 2, null }));
        ClientConnection connection = new ClientConnection(session, UTF8, 0);
        new BinaryExportTask(connection, result).writeOutput();
        List<byte[]> p = packets(connection.getOutput().toByteArray());
        assertEquals(7, p.size());
        assertArrayEquals(new byte[] { 2 }, p.get(0));
        assertEquals("name", text(p.get(2), 4));
        assertArrayEquals(new byte[] { (byte) 0xfe, 0, 0, 2, 0 }, p.get(3));
        assertArrayEquals(new byte[] { 1, '1', 1, (byte) 0xff }, p.get(4));
        assertArrayEquals(new byte[] { 1, '2', (byte) 0xfb }, p.get(5));
        assertArrayEquals(new byte[] { (byte) 0xfe, 0, 0, 2, 0 }, p.get(6));

        // CLIENT_DEPRECATE_EOF: no EOF after the columns, an OK packet at the end.
        connection = new ClientConnection(session, UTF8, PacketEncoder.CLIENT_DEPRECATE_EOF);
        new BinaryExportTask(connection, result).writeOutput();
        p = packets(connection.getOutput().toByteArray());
        assertEquals(6, p.size());
        assertArrayEquals(new byte[] { (byte) 0xfe, 0, 0, 2, 0, 0, 0 }, p.get(5));

        ResultDescriptor accented = new ResultDescriptor(List.of(column("name", 253)), List.<Object[]>of(new Object[] { "é" }));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new BinaryExportTask(new ClientConnection(session, StandardCharsets.US_ASCII, 0), accented).writeOutput());
        assertInstanceOf(java.nio.charset.CharacterCodingException.class, e.getCause());
        assertEquals(e.getCause().getMessage(), e.getMessage());
    }

    @Test
    void rowBuilderBuildsTwoRows() {
        RowBuilder builder = new RowBuilder();
        builder.startRow(new Token("(", 0));
        builder.setColumnName(new Token("id", 1));
        builder.setColumnType(new Token("INT", 4));
        builder.setColumnFlags(new Token("1", 8));
        builder.setColumnValue(new Token("7", 10));
        builder.endRow(new Token(")", 11));
        builder.startRow(new Token("(", 13));
        builder.addColumn(1, "name", 253, "VARCHAR", "t", "s", "def", 40, 0, 33);
        builder.setColumnValue(new Token("x", 14));
        builder.endRow(new Token(")", 15));
        assertThrows(NullPointerException.class, () -> builder.setColumnValue(new Token("late", 17)));

        List<RowData> rows = builder.getRows();
        assertEquals(2, rows.size());
        RowData first = rows.get(0);
        assertEquals("INT", first.columns.get(0).typeName);
        assertEquals(1, first.columns.get(0).flags);
        assertEquals(List.of("7"), first.values);
        assertEquals(0, first.start);
        assertEquals(12, first.end);
        ColumnDef added = rows.get(1).columns.get(0);
        assertEquals("name", added.getName());
        assertEquals(33, added.charset);
        assertEquals(40, added.size);
        assertEquals(List.of("x"), rows.get(1).values);
    }
}
