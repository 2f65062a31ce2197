/*
 * Holds one decoded record: protocol version, header, raw payload bytes, trailer and a list of
 * entries. readFrom reads these in that fixed order from an Asn1Reader, entering and leaving tags
 * so that each part is read inside its own context.
 */
package CydaZo;

import java.util.Vector;

class SelectRecord
{
	public int protocolVersion = 3;
	public RecordHeader header          = new RecordHeader();
	public byte[] payload           = null;
	public RecordTrailer trailer         = new RecordTrailer();

	public Vector<RecordEntry> entries = new Vector<RecordEntry>();

	// --------------------------------------------------------------------------------

	public void readFrom(Asn1Reader stream, int tag)
	{
		// protocol version
		stream.enterTag(tag);
		this.protocolVersion = stream.readInt();

		// message header
		stream.enterTag(160);
		header.readFrom(stream);

		// payload message
		stream.exitTag();
		stream.enterTag(161);
		// The payload is kept as raw octets and is not decoded here.
		payload = stream.readOctets();

		// message trailer
		stream.exitTag();
		trailer.readFrom(stream);
		// Entries are read until the sequence has no more elements. They are appended, so calling
		// readFrom twice accumulates entries from both reads.
		stream.enterSequence();

		// row(s)
		while(stream.hasMore())
		{
			RecordEntry entry = new RecordEntry();
			entry.readFrom(stream);
			entries.add(entry);
		}
		stream.exitSequence();

		stream.exitTag();

	}

	// --------------------------------------------------------------------------------
}
