package CydaZo;

/** A message header: its message id. */
class RecordHeader
{
	public int messageId;

	public void readFrom(Asn1Reader stream)
	{
		messageId = stream.readInt();
	}
}
