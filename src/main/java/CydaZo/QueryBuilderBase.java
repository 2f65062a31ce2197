package CydaZo;

import java.util.Hashtable;

/**
 * What a query builder works from: the table's columns (schema), the table's options (config),
 * the conditions it takes on for its requests (filters, by lower-case column name), and the
 * endpoint template to fall back on (defaultName; null takes the first).
 */
public abstract class QueryBuilderBase {
    protected Schema schema;
    protected ConnectionConfig config = new ConnectionConfig();
    protected Hashtable<String, ColumnFilter> filters = new Hashtable<>();
    protected String defaultName;

    public abstract void setSchema(Schema schema);

    public void setConfig(ConnectionConfig config) {
        this.config = config;
    }

    public Hashtable<String, ColumnFilter> getFilters() {
        return filters;
    }

    public abstract boolean supportsFilter(ComparisonOperator operator, FilterArgs left, FilterArgs right, boolean defaultSupport) throws ProcessingException;
}
