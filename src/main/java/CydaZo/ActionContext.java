package CydaZo;

import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an action runs with: its parameters (a DataRow; "rows@next" holds the next page's
 * cursor), the query's input values, named objects (the query builder as "source", the table's
 * Schema as "columns", "PageProvider", ...) and the rows it writes. A written row is the row
 * being processed plus the values put for it; its columns are read when getRows is called, so
 * later changes to that row's values still show.
 */
public class ActionContext implements RowProcessor, PageProvider
{
	private DataRow params = new DataRow();
	private final DataRow inputRow = new DataRow();
	private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
	private RowProcessor processor;
	private DataRow row;
	private LinkedHashMap<String, String> output = new LinkedHashMap<String, String>();
	private final List<Object[]> written = new ArrayList<Object[]>();
	private final ResponseData response = new ResponseData();

	public ActionContext()
	{
		objects.put("PageProvider", this);
	}

	public DataRow getParams()
	{
		return params;
	}

	/** The values the query gives for its columns, e.g. those of its WHERE equalities. */
	public DataRow getInputRow()
	{
		return inputRow;
	}

	public String getString(String name)
	{
		return params.getValue(name);
	}

	public int getCount(String name)
	{
		return params.count(name);
	}

	public String getStringAt(String name, int i)
	{
		return params.getValue(name, i);
	}

	public Object getObject(String name)
	{
		return objects.get(name);
	}

	public void setObject(String name, Object value)
	{
		if (value == null)
			objects.remove(name);
		else
			objects.put(name, value);
	}

	/** Runs an action on these parameters, handing the rows it reads to the processor. */
	public void run(Action action, DataRow params, RowProcessor processor)
		throws ProcessingException
	{
		this.params = params;
		this.processor = processor;
		// The cursor was read by the caller; the response sets it again if there is a next page.
		params.set("rows@next", null);
		action.execute(this);
	}

	@Override
	public void processRow(DataRow row)
		throws ProcessingException
	{
		this.row = row;
		if (processor != null)
			processor.processRow(row);
	}

	@Override
	public void next(String cursor)
	{
		params.set("rows@next", cursor);
	}

	/** A value of the row being written, in place of or besides the processed row's. */
	public void put(String name, String value)
	{
		output.put(name, value);
	}

	public void endRow()
	{
		written.add(new Object[] {row, output});
		output = new LinkedHashMap<String, String>();
	}

	/**
	 * The written rows: by the columns of the "columns" Schema when there is one, else the put
	 * values alone. Timestamp columns are written as instants.
	 */
	public List<Map<String, String>> getRows()
	{
		Schema columns = (Schema)objects.get("columns");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Object[] entry : written)
		{
			DataRow source = (DataRow)entry[0];
			@SuppressWarnings("unchecked")
			Map<String, String> values = (Map<String, String>)entry[1];
			Map<String, String> result = new LinkedHashMap<String, String>();
			if (columns == null)
				result.putAll(values);
			else
			{
				for (ColumnInfo column : columns.getColumns())
				{
					String value = source == null ? null : source.getValue(column.getName());
					for (Map.Entry<String, String> put : values.entrySet())
						if (put.getKey().equalsIgnoreCase(column.getName()))
							value = put.getValue();
					// epoch seconds of a timestamp column as an instant: 1700000000 gives 2023-11-14T22:13:20Z
					if (column.getType() == Types.TIMESTAMP && value != null && value.matches("\\d+(\\.\\d+)?"))
						value = Instant.ofEpochMilli((long)(Double.parseDouble(value) * 1000)).toString();
					result.put(column.getName(), value);
				}
			}
			rows.add(result);
		}
		return rows;
	}

	/** Runs an action on these parameters and gives the rows it reads. */
	public DataRow[] executeRequest(Action action, DataRow params)
		throws ProcessingException
	{
		List<DataRow> rows = new ArrayList<DataRow>();
		run(action, params, rows::add);
		return rows.toArray(new DataRow[0]);
	}

	/** The response the host hands back with the action's output. */
	public ResponseData getResponse()
	{
		return response;
	}
}
