package CydaZo;

/**
 * Receives what an HttpClient reads: the status, each response header and the body in chunks
 * (onData with state 1). The other events are part of the listener's contract but HttpClient
 * does not raise them.
 */
public interface DataListener
{
	String getSourceName();

	void onId(int id);

	void onNamedWarning(String message, int id, String name);

	void onStatus(int status, String statusExtra);

	void onWarning(int messageId, String messageExtra);

	void onValue(int length, String type);

	void onHeader(String name, String value);

	void onTriple(int blockSize, String term, String blocks);

	void onFlags(String categoryName, boolean[] Flags);

	void onFull(String catalog, String schema, String table, String column, String type, boolean sortable);

	void onBytes(byte[] styleData, String styleCode, String schemaCode, String styleCodeName, boolean[] columnsDefn);

	void onLabel(String message);

	void onCount(int records);

	void onMixed(String repeatingGroupName, int updateCount, String recordCode);

	void onData(int state, long blocks, int blockSize, byte[] messages);
}
