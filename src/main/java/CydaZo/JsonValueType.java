package CydaZo;

/**
 * How JsonPathWriter writes a value.
 */
public enum JsonValueType
{
	STRING
}
