package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class TlvEncodingsTest
{
    static byte[] hex(String text) {
        return HexFormat.of().parseHex(text.replace(" ", ""));
    }

    static String ascii(String text) {
        return HexFormat.of().formatHex(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void compoundElementEncodesAndResumesDecoding() throws Exception {
        CompoundElement element = new CompoundElement();
        element.headerCodec.value = 7;
        byte[] body = new byte[200];
        Arrays.fill(body, (byte) 0x41);
        element.bodyCodec.value = body;
        WriteBuffer buffer = new WriteBuffer();
        element.encode(buffer);
        byte[] bytes = buffer.toByteArray();
        // Long-form lengths: 206 content bytes, a 200-byte body.
        assertEquals(209, bytes.length);
        assertArrayEquals(hex("3081ce 020107 0481c8 41"), Arrays.copyOf(bytes, 10));

        CompoundElement whole = new CompoundElement();
        assertEquals(209, whole.decode(bytes, 0));
        assertTrue(whole.complete);
        assertEquals(7, whole.headerCodec.value);

        // Cut inside the body: decoding stops after the body's tag and length, then resumes there.
        CompoundElement resumed = new CompoundElement();
        int reached = resumed.decode(Arrays.copyOf(bytes, 50), 0);
        assertEquals(9, reached);
        assertFalse(resumed.complete);
        assertEquals(209, resumed.decode(bytes, reached));
        assertTrue(resumed.complete);
        assertArrayEquals(body, resumed.bodyCodec.value);

        assertThrows(EncodeException.class, () -> new CompoundElement().encode(new WriteBuffer()));
    }

    @Test
    void packetCodecWithAndWithoutOptionalHeaders() throws Exception {
        for (int headers = 0; headers < 4; headers++) {
            boolean a = (headers & 1) != 0, b = (headers & 2) != 0;
            PacketCodec codec = new PacketCodec(new Packet(1, 2, new byte[] { 0x41 }));
            codec.headerA.setPresent(a);
            codec.headerA.content = hex("020105");
            codec.headerB.setPresent(b);
            codec.headerB.content = hex("040142");
            WriteBuffer buffer = new WriteBuffer();
            codec.writeTo(buffer);
            String content = "020101 020102 040141" + (a ? "a103020105" : "") + "0400" + (b ? "a203040142" : "");
            byte[] expected = hex(String.format("30%02x", hex(content).length) + content);
            assertArrayEquals(expected, buffer.toByteArray(), "headers " + headers);

            PacketCodec parsed = new PacketCodec();
            assertEquals(expected.length, parsed.decode(expected, 0));
            assertTrue(parsed.valid);
            assertEquals(a, parsed.headerA.isPresent());
            assertEquals(b, parsed.headerB.isPresent());
            assertEquals(2, parsed.secondElement.toLong());
            if (b) assertArrayEquals(hex("040142"), parsed.headerB.content);
        }
    }

    @Test
    void selectRecordReadsTwoEntries() {
        byte[] bytes = hex("3023 020103 a003020107 a1040402" + ascii("hi") + " 040109"
                + " 3010 3006020101040161 3006020102040162");
        SelectRecord record = new SelectRecord();
        record.readFrom(new Asn1Reader(bytes), 0x30);
        assertEquals(3, record.protocolVersion);
        assertEquals(7, record.header.messageId);
        assertArrayEquals("hi".getBytes(), record.payload);
        assertArrayEquals(new byte[] { 9 }, record.trailer.signature);
        assertEquals(2, record.entries.size());
        assertEquals(2, record.entries.get(1).key);
        assertArrayEquals("b".getBytes(), record.entries.get(1).value);
    }

    @Test
    void sessionFilterEncoderWritesAmqpDescribedList() {
        SessionFilterEncoder selector = new SessionFilterEncoder();
        selector.addString("q");
        selector.addLong(5);
        selector.addSelector("a = 1");
        // described list8: name str8, smalllong, five nulls, then a map8 of symbol to described str8
        assertArrayEquals(hex("005328 c0 29 08 a10171 5505 4040404040 c1 1c 02 a308" + ascii("selector")
                + " 00 80 0000468c00000004 a105" + ascii("a = 1")), selector.encode());

        SessionFilterEncoder session = new SessionFilterEncoder();
        session.addSessionFilter("null");
        assertArrayEquals(hex("005328 c0 2a 08 40404040404040 c1 20 02 a31c"
                + ascii("com.microsoft:session-filter") + " 40"), session.encode());
    }

    @Test
    void recordsHoldTheirValues() {
        RecordFields fields = new RecordFields();
        fields.setStart(5);
        fields.setTimeout(300);
        assertEquals(5, fields.getStart());
        assertEquals(300, fields.getTimeout());
        assertEquals(0, fields.getKind());
        assertEquals(-1, new RecordFields().getTimeout());

        FixedRecord fixed = new FixedRecord();
        fixed.addItem(Asn1Value.of(2, 9));
        fixed.addItem(Asn1Value.of(2, 10));
        assertEquals(10, fixed.getItem().toLong());
        WriteBuffer buffer = new WriteBuffer();
        fixed.writeTo(buffer);
        assertArrayEquals(hex("f803 02010a"), buffer.toByteArray());
    }
}
