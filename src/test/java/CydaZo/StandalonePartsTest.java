package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class StandalonePartsTest
{
    @Test
    void typedPayloadRoundTrip()
    {
        byte[] bytes = new TypedPayload(7, new byte[] { 1, 2, 3 }).toBytes();
        assertArrayEquals(new byte[] { 0, 0, 0, 7, 0, 0, 0, 3, 1, 2, 3 }, bytes);
        TypedPayload back = new TypedPayload(new ByteReader(bytes));
        assertEquals(7, back.type);
        assertArrayEquals(new byte[] { 1, 2, 3 }, back.payload);
        assertEquals(0, new TypedPayload(new ByteReader(new TypedPayload(2, null).toBytes())).payload.length);
    }

    @Test
    void keyedBlobsRoundTrip()
    {
        KeyedBlobs blobs = new KeyedBlobs();
        blobs.label = "key";
        blobs.chunks.add(new byte[] { 9 });
        blobs.chunks.add(new byte[0]);
        BinaryWriter writer = new BinaryWriter();
        blobs.writeTo(writer);
        KeyedBlobs back = new KeyedBlobs();
        back.readFrom(new BinaryReader(writer.toByteArray()));
        assertEquals("key", back.label);
        assertEquals(2, back.chunks.size());
        assertArrayEquals(new byte[] { 9 }, back.chunks.get(0));
        assertThrows(IllegalStateException.class, () -> new KeyedBlobs().readFrom(new BinaryReader(new byte[] { '[' })));
    }

    @Test
    void fileDigestsOfAbc()
    {
        FileDigests digests = new FileDigests();
        digests.content = new SourceFile("abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", digests.getMd5());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", digests.getSha1());
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", digests.getSha256());
    }

    @Test
    void connectorSchemaListsTheTables() throws Exception
    {
        assertTrue(ConnectorSchema.hasConnection("slack"));
        assertEquals(28, ConnectorSchema.getSlack().getTables().size());
        assertTrue(ConnectorSchema.getSlack().getTables().stream().anyMatch(row -> row[2].equals("Channels")));
    }

    @Test
    void matcherCursorFindsSuccessiveMatches()
    {
        MatcherCursor cursor = new MatcherCursor("a1b22", Pattern.compile("\\d+").matcher("a1b22"));
        assertTrue(cursor.isMatchAvailable());
        assertEquals("1", cursor.group(0));
        assertTrue(cursor.find());
        assertEquals("22", cursor.group(0));
        assertFalse(cursor.find());
    }
}
