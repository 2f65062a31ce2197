package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonXmlTest
{
    @Test
    void pathMatcherParsesEachForm()
    {
        PathMatcher m = new PathMatcher();
        JsonValue root = new JsonValue(null, "json");
        JsonValue channel = new JsonValue(root, "channels");
        channel.setAttribute("id", "C1");

        assertEquals(0, m.parse(""));
        assertTrue(m.matches(root));

        assertEquals(0, m.parse("@id='C1'"));
        assertTrue(m.matches(channel));
        assertEquals(0, m.parse("@id=\"C2\""));
        assertFalse(m.matches(channel));

        assertEquals(0, m.parse("channels"));
        assertTrue(m.matches(channel));
        assertFalse(m.matches(new JsonValue(root, "mychannels")));

        // a bare segment may carry no count or test; brackets must pair, nothing after ']'
        assertEquals(1, m.parse("channels[2]"));
        assertEquals(1, m.parse("channels[@id=C1]"));
        assertEquals(1, m.parse("json/channels]x["));
        assertEquals(1, m.parse("json/channels[2]x"));
        assertEquals(1, m.parse("json/channels[0]"));
        assertEquals(0, m.parse("json/channels[@url='a/b']/name"));
    }

    @Test
    void pathMatcherFollowsAWalkedDocument()
    {
        // {"ok":true,"channels":[{"id":"C1","name":"a"},{"id":"C2","name":"b"}]}
        JsonValue root = new JsonValue(null, "json");
        JsonValue ok = new JsonValue(root, "ok");
        JsonValue first = new JsonValue(root, "channels");
        JsonValue firstName = new JsonValue(first, "name");
        JsonValue second = new JsonValue(root, "channels");
        JsonValue secondName = new JsonValue(second, "name");
        second.setAttribute("id", "C2");

        PathMatcher m = new PathMatcher();
        assertEquals(0, m.parse("json/channels[2]/name"));
        m.update(null, root);
        assertFalse(m.matches(ok));
        assertFalse(m.matches(first));
        assertFalse(m.matches(firstName));
        m.update(first, second);
        assertFalse(m.matches(second));
        assertTrue(m.matches(secondName));

        assertEquals(0, m.parse("channels[@id='C2']/name"));
        m.update(null, root);
        assertFalse(m.matches(first));
        assertFalse(m.matches(firstName));
        assertFalse(m.matches(second));
        assertTrue(m.matches(secondName));
    }

    @Test
    void jsonNodeWritesCompactAndPretty() throws Exception
    {
        JsonNode root = new JsonNode(JsonNode.OBJECT);
        root.addChild(new JsonNode(JsonNode.VALUE, "text", "say \"hi\"\n"));
        JsonNode ids = new JsonNode(JsonNode.ARRAY, "ids");
        ids.addChild(new JsonNode(JsonNode.VALUE, null, "1", JsonNode.RAW_TYPE));
        ids.addChild(new JsonNode(JsonNode.VALUE, null, "x"));
        root.addChild(ids);
        JsonNode inner = new JsonNode(JsonNode.OBJECT, JsonNode.emptyName);
        inner.addChild(new JsonNode(JsonNode.VALUE, "ok", "true", JsonNode.RAW_TYPE));
        inner.addChild(new JsonNode(JsonNode.VALUE, "none"));
        root.addChild(inner);

        assertEquals("{\"text\":\"say \\\"hi\\\"\\n\",\"ids\":[1,\"x\"],\"\":{\"ok\":true,\"none\":null}}", root.toString());
        assertEquals("{\r\n  \"text\": \"say \\\"hi\\\"\\n\",\r\n  \"ids\": [\r\n    1,\r\n    \"x\"\r\n  ],"
                + "\r\n  \"\": {\r\n    \"ok\": true,\r\n    \"none\": null\r\n  }\r\n}", root.toJson("", true));

        JsonNode indexed = new JsonNode(JsonNode.OBJECT, null, null, JsonNode.DEFAULT_FLAGS, null, true);
        indexed.addChild(new JsonNode(JsonNode.VALUE, "b", "1"));
        indexed.addChild(new JsonNode(JsonNode.VALUE, "a", "2"));
        indexed.addChild(new JsonNode(JsonNode.VALUE, "b", "3"));
        JsonNode copy = indexed.copy(indexed);
        assertEquals("{\"a\":\"2\",\"b\":\"1\",\"b\":\"3\"}", copy.toString());
        assertNotSame(indexed.getChild(0), copy.getChild(0));
        assertThrows(ProcessingException.class, () -> indexed.addChild(new JsonNode()));

        JsonNode items = new JsonNode(JsonNode.ARRAY, "items");
        JsonNode item = new JsonNode(JsonNode.OBJECT);
        item.addChild(new JsonNode(JsonNode.VALUE, "id", "1"));
        items.addChild(item);
        JsonNode list = new JsonNode(JsonNode.OBJECT);
        list.addChild(items);
        assertEquals("{\"items\":[{\"id\":\"1\"}]}", list.toString());
    }

    @Test
    void xpathBuilderBuildsNestedPaths() throws Exception
    {
        XPathXmlBuilder x = new XPathXmlBuilder();
        x.addXPath("/root/item[0]/name", "a&b");
        x.addXPath("/root/item[0]@id", "1");
        x.addXPath("/root/item[2]/name", "c");
        x.addXPath("/root@v", "2");
        String body = "<root v=\"2\">\r\n  <item id=\"1\">\r\n    <name>a&amp;b</name>\r\n  </item>\r\n  <item/>"
                + "\r\n  <item>\r\n    <name>c</name>\r\n  </item>\r\n</root>";
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" + body, x.toString());
        x.setDeclaration(false);
        assertEquals(body, x.toString());

        ProcessingException e = assertThrows(ProcessingException.class, () -> x.addXPath("/root/item[x]", "z"));
        assertEquals("Error adding XPath: Illegal XPath, predicate only supports indicies. XPath=item[x]", e.getErrorMessage());
    }

    @Test
    void spillableBufferInMemoryAndInTempFile(@TempDir Path dir) throws Exception
    {
        SpillableBuffer memory = new SpillableBuffer("", "");
        memory.writeBytes("abc".getBytes());
        memory.newOutputStream().write("-de".getBytes(), 1, 2);
        memory.writeByte(0xFF);
        assertEquals(6, memory.length());
        assertEquals('a', memory.readByte());
        assertArrayEquals(new byte[] {'b', 'c', 'd', 'e', -1}, memory.newInputStream().readAllBytes());
        memory.rewind();
        memory.readBytes(new byte[5], 0, 5);
        assertEquals(255, memory.readByte());
        memory.reset();
        assertTrue(memory.isEmpty());

        SpillableBuffer spilled = new SpillableBuffer(dir.toString(), "");
        spilled.writeBytes("hello".getBytes());
        spilled.appendBytes(" world".getBytes(), 0, 6);
        File[] files = dir.toFile().listFiles();
        assertEquals(1, files.length);
        assertEquals(11, files[0].length());
        ByteStore copy = new ByteStore();
        spilled.copyTo(copy);
        assertEquals("hello world", new String(copy.bytes(), 0, copy.size()));
        spilled.close();
        assertFalse(files[0].exists());

        Path doc = Files.write(dir.resolve("doc.txt"), "xyz".getBytes(StandardCharsets.UTF_8));
        SpillableBuffer reader = new SpillableBuffer(doc.toString());
        assertEquals("xyz", new String(reader.newInputStream().readAllBytes()));
        reader.close();
        assertTrue(Files.exists(doc));
    }
}
