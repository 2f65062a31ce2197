package CydaZo;

/** One entry: a SEQUENCE of a key and a value. */
class RecordEntry
{
	public int key;
	public byte[] value;

	public void readFrom(Asn1Reader stream)
	{
		stream.enterSequence();
		key = stream.readInt();
		value = stream.readOctets();
		stream.exitSequence();
	}
}
