package CydaZo;

/**
 * Receives the events of a DelegatingHandler; label events arrive as appendText.
 */
public interface Listener
{
	void notifyCode(int code, String args);
	void notifyNamed(String id, int code, String args);
	void notifyStatus(int code, String args);
	void notifyId(int identifier);
	void notifyValue(int code, String value);
	void notifyPair(String statement, String table);
	void notifyTriple(int revision, String catalog, String table);
	void notifyFlags(String header, boolean[] flags);
	void notifyFull(String tableCatalog, String tableSchema, String tableName, String columnName, String typeName, boolean sortable);
	void notifyBytes(byte[] bytes, String signature, String typeName, String labelName, boolean[] keyInfo);
	void notifyCount(int value);
	void notifyMixed(String tableName, int divisionId, String subQueryName);
	void notifyBlock(int total, long documentSize, int styleCode, byte[] streamData);
	void appendText(String text);
}
