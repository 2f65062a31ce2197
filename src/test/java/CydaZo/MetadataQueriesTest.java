package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MetadataQueriesTest
{
	private final SlackConnection connection = new SlackConnection();
	private final MetadataConnection metadata = new MetadataConnection(connection);

	private List<MetadataRow> select(String sql, Object... params) throws Exception
	{
		return metadata.executeQuery(metadata.createQuery(new QueryRequest(sql, params)), new QueryContext(), 0).getRows();
	}

	private static List<Object> values(List<MetadataRow> rows, String column)
	{
		List<Object> values = new ArrayList<Object>();
		for (MetadataRow row : rows)
			values.add(row.getValue(column));
		return values;
	}

	@Test
	void selectsTheTableList() throws Exception
	{
		List<MetadataRow> rows = select("SELECT * FROM sys_tables");
		assertEquals(28, rows.size());
		assertEquals(28, connection.getStats().getRowCount());
		assertTrue(values(rows, "TableName").contains("Channels"));
		assertEquals("Retrieves the list of bookmarks for the channel.", rows.get(0).getValue("description"));
		SlackConnection upperCase = new SlackConnection();
		upperCase.setProperty("UpperCaseIdentifiers", "true");
		MetadataConnection other = new MetadataConnection(upperCase);
		assertTrue(values(other.executeQuery(other.createQuery(new QueryRequest("SELECT TableName FROM sys_tables")), new QueryContext(), 0).getRows(), "TableName").contains("CHANNELS"));

		// only the shape: no rows, the table's columns
		ResultSet shape = (ResultSet)metadata.executeQuery(metadata.createQuery(new QueryRequest("select TableName from TABLES")), new QueryContext(), ExecutionFlags.SCHEMA_ONLY);
		assertTrue(shape.getRows().isEmpty());
		assertEquals(3, shape.getTables().get("tables").getRows().length);
	}

	@Test
	void selectsColumnsOfOneTable() throws Exception
	{
		List<MetadataRow> rows = select("SELECT ColumnName AS Name, DataTypeName FROM sys_tablecolumns WHERE TableName = 'Channels'");
		assertTrue(values(rows, "Name").contains("IsPrivate"));
		assertEquals("[Name, DataTypeName]", rows.get(0).keySet().toString());
		assertEquals(0, select("SELECT * FROM columns WHERE TableName = 'Channels' AND ColumnName = 'Nothing'").size());
	}

	@Test
	void filtersOnTheTableName() throws Exception
	{
		List<MetadataRow> rows = select("SELECT TableName FROM `sys_tables` WHERE (TableName = ? OR TableName = 'users') AND TableType <> 'VIEW'", "Pins");
		assertEquals(List.of("Pins", "Users"), values(rows, "TableName"));
		assertEquals(2, select("SELECT TableName FROM sys_tables WHERE TableName >= 'Users'").size());

		ProcessingException unknown = assertThrows(ProcessingException.class, () -> select("SELECT Size FROM sys_tables"));
		assertTrue(unknown.getMessage().contains("Unknown column"));
		assertThrows(ProcessingException.class, () -> select("SELECT TableName FROM sys_tables WHERE TableName = "));
		assertThrows(ProcessingException.class, () -> select("SELECT * FROM sys_tables WHERE TableName = ?"));
	}

	@Test
	void refusesAnythingButSelect()
	{
		ProcessingException e = assertThrows(ProcessingException.class, () -> select("DELETE FROM sys_tables WHERE TableName = 'Pins'"));
		assertEquals("Only SELECT queries can be executed on metadata tables.", e.getMessage());
	}

	@Test
	void findsOneTableUnderEitherName() throws Exception
	{
		assertSame(metadata.fetchMetadata(null, null, "tables", null), new MetadataConnection(connection).fetchMetadata(null, null, "SYS_TABLES", null));
		assertThrows(ProcessingException.class, () -> metadata.fetchMetadata(null, null, "Channels", null));
	}
}
