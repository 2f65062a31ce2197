package CydaZo;

/**
 * Receives the trace of a connection's work: each start call is closed by one endTrace call, and
 * the trace* calls report details of the innermost open event.
 */
public interface TraceListener
{
	void startQuery(QueryStatement stmt, String sql, boolean changesSchema, int statementId) throws Exception;

	void startStatement(QueryStatement stmt, TraceEvent params) throws Exception;

	void startStatementWithCount(QueryStatement stmt, TraceEvent params, int executionType) throws Exception;

	void startConnectionEvent(QueryConnection conn, TraceEvent props) throws Exception;

	void startMessage(TraceEvent props) throws Exception;

	void endTrace(Exception ex, ExecutionInfo progressInfo) throws Exception;

	void traceLog(TraceLog props, MessageContext progressInfo) throws Exception;

	void traceWarning(int warningCode, String description, boolean isCustom) throws Exception;

	void traceResult(QueryCommand command, CommandResult progressInfo) throws Exception;

	void traceStatementEnd(QueryStatement stmt) throws Exception;
}
