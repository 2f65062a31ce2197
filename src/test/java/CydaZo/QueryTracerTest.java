package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class QueryTracerTest
{
	static class RecordingTracer extends QueryTracer
	{
		final List<String> calls = new ArrayList<>();

		RecordingTracer(boolean explainMode)
		{
			super(1, "test", explainMode);
		}

		private void record(String text)
		{
			calls.add(text + " " + priority);
		}

		protected void logStatement(QueryStatement stmt, String text, String[] properties, String[] values)
		{
			record(text + Arrays.toString(properties) + Arrays.toString(values) + (getConnection(stmt) == stmt.getSession()));
		}

		protected void logStatementText(QueryStatement stmt, String text)
		{
			record(text);
		}

		protected void logStatementCount(QueryStatement stmt, String text, int count)
		{
			record(text + count);
		}

		protected void logConnectionEvent(QueryConnection conn, String text)
		{
			record(text);
		}

		protected void logMessage(String text)
		{
			record(text);
		}

		protected void logError(Exception ex, ExecutionInfo info)
		{
			// the elapsed time is given once
			String first = formatElapsed();
			record("end " + (first != null && first.endsWith(" ms")) + " " + formatElapsed());
		}

		protected void logLog(String text, MessageContext context)
		{
			record("log " + text);
		}

		protected void logWarning(int code, String description)
		{
			record("warning " + code);
		}

		protected void logResult(QueryCommand command, CommandResult result)
		{
			record("result");
		}

		protected void logStatementEnd(QueryStatement stmt)
		{
			record("statement end");
		}
	}

	@Test
	void tracesAQuery() throws Exception
	{
		RecordingTracer tracer = new RecordingTracer(false);
		tracer.timingEnabled = true;
		QueryStatement stmt = new QueryStatement(new QueryConnection());
		tracer.startQuery(stmt, "SELECT 1", false, 7);
		assertEquals(TracePriority.UNKNOWN, tracer.priority);
		tracer.traceLog(new TraceLog("internal", true), null);
		tracer.traceStatementEnd(stmt);
		tracer.endTrace(null, null);
		tracer.endTrace(null, null);
		assertEquals(List.of("SELECT 1[instance, new_query][7, false]true HIGH", "log internal UNKNOWN",
				"statement end UNKNOWN", "end true null UNKNOWN", "end false null UNKNOWN"), tracer.calls);
		assertEquals("WHERE (partial)", tracer.formatParam(QueryMarkers.PARTIAL_WHERE, new SqlFormatter()));
		assertEquals("a = 1", tracer.formatParam(new ExpressionHolder(new BinaryComparison(new ColumnRef(null, "a"),
				ComparisonOperator.EQUAL, new LiteralExpression(LiteralType.NUMBER, "1"))), new SqlFormatter()));
	}

	@Test
	void explainModeSkipsSuppressedEvents() throws Exception
	{
		RecordingTracer tracer = new RecordingTracer(true);
		tracer.startStatement(null, new TraceEvent("hidden", TracePriority.HIGH, true, true));
		tracer.traceLog(new TraceLog("dropped", false), null);
		tracer.traceWarning(5, "dropped", false);
		tracer.endTrace(null, null);
		tracer.startStatementWithCount(null, new TraceEvent("shown", TracePriority.HIGH, false, false), 2);
		tracer.traceLog(new TraceLog("internal", true), null);
		tracer.traceWarning(6, "custom", true);
		tracer.traceWarning(7, "plain", false);
		tracer.endTrace(null, null);
		assertEquals(List.of("shown2 HIGH", "warning 7 UNKNOWN", "end false null UNKNOWN"), tracer.calls);
	}
}
