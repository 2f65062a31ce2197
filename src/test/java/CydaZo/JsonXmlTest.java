package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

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
}
