package CydaZo;

import java.time.format.DateTimeFormatter;

/** What a query runs with; gives the formatter of date literals. */
public class QueryContext
{
	private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public DateTimeFormatter getDateFormatter()
	{
		return dateFormatter;
	}
}
