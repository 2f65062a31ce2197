package CydaZo;

import java.util.List;

/**
 * How much of a table a query reads: its row limit (-1 for none), and the columns it needs
 * (null for all).
 */
public class QuerySettings {

	private final Limit limit;
	private final List<String> rowFilter;

	public QuerySettings(int max, List<String> rowFilter) {
		this.limit = new Limit(max);
		this.rowFilter = rowFilter;
	}

	public Limit getLimit() {
		return limit;
	}

	public List<String> getRowFilter() {
		return rowFilter;
	}

	public static class Limit {
		private final int max;

		Limit(int max) {
			this.max = max;
		}

		public int getMax() {
			return max;
		}
	}
}
