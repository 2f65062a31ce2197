package CydaZo;

/**
 * Stand for a part of a query that is not all there, in trace parameters.
 */
public enum QueryMarkers
{
	PARTIAL_WHERE,
	PARTIAL_GROUP_BY
}
