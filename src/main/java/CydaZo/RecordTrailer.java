package CydaZo;

/** A message trailer: its signature octets. */
class RecordTrailer
{
	public byte[] signature;

	public void readFrom(Asn1Reader stream)
	{
		signature = stream.readOctets();
	}
}
