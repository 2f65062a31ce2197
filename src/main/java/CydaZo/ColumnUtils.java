package CydaZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Helpers the table, the query builder and the request share: column names and paths, the row
 * index, request parameters.
 */
public class ColumnUtils {

	/** The context's settings an HTTP request reads (its parameters). */
	public static DataRow getSettings(ActionContext context) {
		return context.getParams();
	}

	/** A value of the user info, or null when there is none. */
	public static Object lookup(DataRow userInfo, String name) {
		return userInfo == null ? null : userInfo.getValue(name);
	}

	/** Maps the lower-case column name to the column's attribute (a JSON field name), when it has one. */
	public static void copyName(ColumnDef column, Hashtable<String, String> names, String attribute) {
		if (!PropertyUtils.isEmpty(column.get(attribute)))
			names.put(column.getName().toLowerCase(), column.get(attribute).toLowerCase());
	}

	/**
	 * For a column with the attribute (the path of a value outside the rows, absolute or under the
	 * repeat path), adds the path and the column's lower-case name to the two repeated parameters.
	 */
	public static void addAggregate(ColumnDef column, DataRow props, String attribute, String pathsName,
			String namesName, String repeatXpath) {
		String path = column.get(attribute);
		if (PropertyUtils.isEmpty(path))
			return;
		props.set(pathsName, path.startsWith("/") ? path : repeatXpath + "/" + path);
		props.set(namesName, column.getName().toLowerCase());
	}

	/** Lets each column name stand for the position of its JSON field, where the row has that field. */
	public static void indexHeaders(HashMap columnIndex, Hashtable<String, String> internalNames) {
		for (Map.Entry<String, String> name : internalNames.entrySet())
			if (columnIndex.containsKey(name.getValue()))
				columnIndex.put(name.getKey(), columnIndex.get(name.getValue()));
	}

	/**
	 * Gives the JSON field of each needed column (all, when rowFilter is null) a position, also
	 * when the first row lacks it, and lets the column name stand for it; columnTypes keeps the
	 * column's SQL type by that position.
	 */
	public static void indexColumns(HashMap columnIndex, Schema columns, List<String> rowFilter, Hashtable columnTypes) {
		for (ColumnInfo column : columns.getColumns()) {
			String internalName = column.get("OTHER:INTERNALNAME");
			if (PropertyUtils.isEmpty(internalName) || !PropertyUtils.isEmpty(column.get("OTHER:ALTSOURCE")))
				continue;
			if (rowFilter != null && !rowFilter.stream().anyMatch(column.getName()::equalsIgnoreCase))
				continue;
			String key = internalName.toLowerCase();
			if (!columnIndex.containsKey(key))
				columnIndex.put(key, columnIndex.size());
			String name = column.getName().toLowerCase();
			if (!columnIndex.containsKey(name))
				columnIndex.put(name, columnIndex.get(key));
			columnTypes.put(columnIndex.get(key), column.getType());
		}
	}

	/**
	 * Fills the row out to every indexed position. The values keep their response text; the host
	 * formats them by column type.
	 */
	public static void appendRow(HashMap columnIndex, Vector values, Hashtable columnTypes) {
		while (values.size() < columnIndex.size())
			values.add(null);
	}

	public static String operationName(OperationType operation) {
		return operation.name();
	}

	/** The template for the method named defaultName, else the first. */
	public static String pickTemplateKey(String[] templates, String defaultName) {
		for (String template : templates)
			if (PropertyUtils.split(template, "?")[0].equals(defaultName))
				return template;
		return templates[0];
	}

	/** "?name=value&..." with the values URL-encoded; empty for no parameters. */
	public static String buildQueryString(ArrayList<UserParam> params) {
		StringBuilder query = new StringBuilder();
		for (UserParam param : params)
			query.append(query.length() == 0 ? "?" : "&").append(param.name).append("=")
					.append(PropertyUtils.encode(param.value));
		return query.toString();
	}

	/** How a value of the SQL type is written in JSON, by the map (JsonNode.TYPE_MAP); quoted when it has none. */
	public static int mapDataType(int type, Map<Integer, Integer> map) {
		return map.getOrDefault(type, JsonNode.DEFAULT_FLAGS);
	}

	/** The schema's column of that name; a name the schema lacks is an error. */
	public static ColumnInfo findColumn(String name, Schema schema) throws ProcessingException {
		ColumnInfo column = schema.findColumn(name);
		if (column == null)
			throw ErrorFactory.create(393220, ErrorCategory.SQL, "Column '{0}' does not exist in table '{1}'.", name,
					schema.getName());
		return column;
	}

	/**
	 * Resolves "column op value" (or "column IN (values)"): left gets the column, found by name or by
	 * the attribute's value, right the value's text. False when a side is not a column or a value.
	 */
	public static boolean resolveCondition(BinaryComparison comparison, FilterArgs left, FilterArgs right,
			Schema schema, ComparisonOperator op, String attribute) {
		String name = comparison.getLeft() == null ? null : comparison.getLeft().getColumnName();
		if (name == null || schema == null)
			return false;
		ColumnInfo column = schema.findColumn(name);
		for (ColumnInfo candidate : schema.getColumns())
			if (column == null && name.equalsIgnoreCase(candidate.get(attribute)))
				column = candidate;
		if (column == null)
			return false;
		left.column = column;
		left.value = column.getName();

		Expression value = comparison.getRight();
		if (value instanceof LiteralExpression) {
			right.value = ((LiteralExpression) value).asString(null);
			right.values = new ArrayList<String>();
			right.values.add(right.value);
			return right.value != null;
		}
		if (op == ComparisonOperator.IN && value instanceof ExpressionList) {
			right.values = new ArrayList<String>();
			for (Object item : (ExpressionList<?>) value) {
				if (!(item instanceof LiteralExpression))
					return false;
				right.values.add(((LiteralExpression) item).asString(null));
			}
			right.value = String.join(",", right.values);
			return true;
		}
		return false;
	}

	/** Whether the comma-separated operator symbols ("=,>,>=") hold the operator's. */
	public static boolean containsOperator(String operators, ComparisonOperator op) {
		for (String symbol : PropertyUtils.trimAll(PropertyUtils.split(operators, ",")))
			if (symbol.equalsIgnoreCase(BinaryComparison.toSymbol(op)))
				return true;
		return false;
	}

	/** A metadata table gives only its own columns: the select list may hold nothing else. */
	public static void check(TableDef plan, QueryContext context, ConnectionConfig options) throws ProcessingException {
		for (Object column : plan.getColumns())
			if (!(column instanceof ColumnExpression) || ((ColumnExpression) column).getSource() != null)
				throw ErrorFactory.create(400, ErrorCategory.SQL, "Only columns can be selected from a metadata table: {0}", column);
	}

	/** The IdentifierCase setting (None, Upper or Lower, any case); None when it is not set. */
	public static IdentifierCase identifierCase(ConnectionProperties config) {
		for (IdentifierCase value : IdentifierCase.values())
			if (value.name().equalsIgnoreCase(config.getProperty("IdentifierCase")))
				return value;
		return IdentifierCase.None;
	}

	/** Copies every property of the connection into the row. */
	public static void copyProperties(DataRow row, ConnectionConfig connection) {
		for (Map.Entry<String, String> property : connection.getProperties().entrySet())
			row.set(property.getKey(), property.getValue());
	}
}
