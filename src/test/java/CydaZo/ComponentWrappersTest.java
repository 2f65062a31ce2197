package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentWrappersTest
{
	private final List<String> calls = new ArrayList<>();

	/** A listener of the given type that writes down each call as "name[args]". */
	private <T> T recorder(Class<T> type)
	{
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					calls.add(method.getName() + Arrays.toString(args));
					return null;
				}));
	}

	private static int failureCode(Runnable call)
	{
		return assertThrows(UncheckedWrapperException.class, call::run).getCode();
	}

	@Test
	void as2SenderSendsAndReadsSettings(@TempDir Path dir) throws Exception
	{
		As2SenderAdapter sender = new As2SenderAdapter(recorder(As2SenderListener.class));
		Path file = Files.writeString(dir.resolve("order.edi"), "ISA");
		sender.submit(file.toString());
		sender.send(7, "Orders", "EDI", "UNB");
		assertTrue(calls.get(0).startsWith("onPayload[" + file + ", "), calls.get(0));
		assertTrue(calls.get(1).startsWith("onPayload[Orders, "), calls.get(1));
		assertEquals("sha-256", sender.getProperty("SignatureAlgorithm"));
		failureCode(() -> sender.submit(dir.resolve("missing.edi").toString()));
		assertEquals(601, failureCode(() -> sender.getProperty("Nothing")));
	}

	@Test
	void as4ClientLoadsSavedTwoPartResponse(@TempDir Path dir) throws Exception
	{
		String saved = "Content-Type: multipart/related; boundary=\"MIME-b\"; type=\"application/soap+xml\"\r\n"
				+ "Message-Id: m1\r\n\r\n"
				+ "preamble\r\n--MIME-b\r\nContent-Type: application/soap+xml\r\nContent-ID: <root@x>\r\n\r\n"
				+ "<env/>\r\n--MIME-b\r\nContent-Type: text/plain\r\nContent-ID: <p2@x>\r\n"
				+ "Content-Disposition: attachment; filename=\"a.txt\"\r\n\r\nline1\r\nline2\r\n--MIME-b--\r\n";
		Path file = Files.write(dir.resolve("response.txt"), saved.getBytes(StandardCharsets.ISO_8859_1));
		As4Client client = new As4Client(recorder(ClientEventListener.class), null);
		assertEquals("", client.config("ResponseFile=" + file));
		assertEquals(List.of("onHeader[Content-Type, multipart/related; boundary=\"MIME-b\"; type=\"application/soap+xml\"]",
				"onHeader[Message-Id, m1]",
				"onFile[root@x, , , application/soap+xml, <env/>, true]",
				"onFile[p2@x, a.txt, , text/plain, line1\r\nline2, false]"), calls);
		assertTrue(client.config("ResponseHeaders").startsWith("Content-Type: multipart/related"));

		// With ResponseHeaders set first, the whole file is the body.
		calls.clear();
		As4Client second = new As4Client(recorder(ClientEventListener.class), null);
		second.config("ResponseHeaders=Content-Type: text/xml");
		Path body = Files.writeString(dir.resolve("body.xml"), "<r/>");
		second.config("ResponseFile=" + body);
		assertEquals(List.of("onHeader[Content-Type, text/xml]", "onFile[, , , text/xml, <r/>, true]"), calls);

		calls.clear();
		client.setHeader("SOAPAction", "send");
		client.attachText("c1", "text/plain", "n.txt", "hi");
		assertEquals(List.of("onSetHeader[SOAPAction, send]", "onAttachText[c1, text/plain, n.txt, hi]"), calls);
		client.config("User=u");
		assertEquals("u", client.config("User"));
		assertThrows(WrappedException.class, () -> client.config("ResponseFile=" + dir.resolve("none")));
	}

	@Test
	void commandClientForwardsAndWrapsErrors()
	{
		CallbackForwarder forwarder = new CallbackForwarder(recorder(ClientListener.class));
		assertEquals("", forwarder.sendCommand("Mode=2"));
		assertEquals("2", forwarder.sendCommand("Mode"));
		assertEquals("onEvent[0, Mode=2]", calls.get(0));
		assertEquals(601, failureCode(() -> forwarder.sendCommand("Nothing")));
	}

	@Test
	void recordWriterLabelReachesDelegateAsAppendText()
	{
		DelegatingHandler handler = new DelegatingHandler(recorder(Listener.class));
		handler.appendText("first");
		handler.appendRecord(3, "h", "s", "f");
		assertEquals(List.of("appendText[first]", "notifyCount[1]", "notifyCount[2]"), calls);
		assertEquals("60", handler.evaluate("Timeout"));
		assertEquals(601, failureCode(() -> handler.evaluate("Nothing")));
	}

	@Test
	void xmlEngineForwardsTextAndElements()
	{
		ForwardingHandler handler = new ForwardingHandler(recorder(Handler.class));
		handler.writeText("t");
		handler.writeElement(4, "id4", "name", "type");
		assertEquals(List.of("onText[t]", "onEntry[4, id4]"), calls);
		assertEquals("60", handler.readValue("Width"));
		assertEquals(601, failureCode(() -> handler.readValue("Nothing")));
	}

	@Test
	void codecsForwardEventsAndWrapErrors()
	{
		StringCodecAdapter codec = new StringCodecAdapter(recorder(StringCodecListener.class));
		assertEquals("ok", codec.process("Status"));
		assertEquals(601, failureCode(() -> codec.process("Nothing")));
		assertEquals(2, calls.size());
		assertTrue(calls.get(0).startsWith("onData[ok, "), calls.get(0));
		assertTrue(calls.get(1).startsWith("onError[601, "), calls.get(1));

		SessionCodecLite session = new SessionCodecLite(null);
		assertEquals("1", session.process("Mode"));
		assertEquals(601, failureCode(() -> session.process("Nothing")));
	}

	@Test
	void transformingReaderCanonicalizes() throws Exception
	{
		TransformingReader reader = new TransformingReader(null, null);
		reader.config("WriteToProgressEvent=true");
		assertTrue(reader.isWriteToProgressEvent() && !reader.isLogEnabled());
		WrappedException empty = assertThrows(WrappedException.class, () -> reader.config("Transform=<a/>"));
		assertEquals(602, empty.getCode());
		reader.config("TransformOptions=,x");
		assertEquals(602, assertThrows(WrappedException.class, () -> reader.config("Transform=<a/>")).getCode());

		reader.config("TransformOptions=C14N");
		String xml = "<?xml version=\"1.0\"?>\n<!--c--><r xmlns:b=\"urn:b\" z='1' a=\"2\">\n  <b:x/>\n</r>";
		assertEquals("<r xmlns:b=\"urn:b\" a=\"2\" z=\"1\"><b:x></b:x></r>", reader.config("Transform=" + xml));
		reader.config("PreserveWhitespace=true");
		reader.config("TransformOptions=exc-c14n,WithComments");
		assertEquals("<!--c-->\n<r a=\"2\" z=\"1\">\n  <b:x xmlns:b=\"urn:b\"></b:x>\n</r>", reader.config("Transform=" + xml));
		assertEquals(" a &amp; b &gt; c\n", reader.config("Transform= a & b > c\r\n"));
		reader.config("PreserveWhitespace=false");
		assertEquals("a &amp; b", reader.config("Transform= a & b "));
		reader.config("TransformOptions=exc-c14n,,u");
		assertEquals("<r xmlns:u=\"urn:u\"><p:x xmlns:p=\"urn:p\"></p:x></r>", reader.config("Transform=<r xmlns:u=\"urn:u\" xmlns:p=\"urn:p\"><p:x/></r>"));
		reader.config("TransformOptions=http://www.w3.org/TR/2001/REC-xml-c14n-20010315,WithComments");
		assertEquals("<r>1&gt; &lt;2<!-- a> <b --><x></x></r>", reader.config("Transform=<r><![CDATA[1> <2]]><!-- a> <b --> <x/></r>"));
	}
}
