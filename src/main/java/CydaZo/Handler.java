package CydaZo;

/**
 * Receives the events of a ForwardingHandler.
 */
public interface Handler
{
	void setLevel(int level);
	void onEntry(int iid, String id);
	void onFlags(int iid, int flags, boolean[] columnUsage);
	void onPair(String name, String value);
	void onTriple(int columnType, String name, String value);
	void onRange(int iid, long pos1, long pos2, int limit);
	void onBlob(byte[] blobData, String columnName, String tableName, String schemaName, boolean[] columnUsage);
	void onText(String value);
	void onCount(int sessionChanges);
	void onBuffer(int iid, long total, int length, byte[] buffer);
}
