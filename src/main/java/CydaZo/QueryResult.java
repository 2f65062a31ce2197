package CydaZo;

import java.util.List;

/**
 * The rows a query gives.
 */
public interface QueryResult
{
	List<MetadataRow> getRows();
}
