package CydaZo;

import java.util.Stack;

public abstract class QueryTracer implements TraceListener {
   protected static final TracePriority defaultPriority;
   protected final Object lock;
   protected final String mode;
   protected int depth;
   protected final int connectionId;
   protected final String label;
   protected boolean timingEnabled;
   protected final boolean explainMode;
   protected boolean explaining;
   private final BooleanStack booleanStack;
   private final LongStack timeStack;
   private long elapsedMillis;
   protected TracePriority priority;

   protected QueryTracer(int connectionId, String label, boolean explainMode) {
      this.lock = new Object();
      this.depth = 0;
      this.explaining = false;
      this.booleanStack = new BooleanStack();
      this.timeStack = new LongStack();
      this.elapsedMillis = -1L;
      this.priority = defaultPriority;
      this.connectionId = connectionId;
      this.label = label;
      this.explainMode = explainMode;
      this.mode = this.explainMode ? "explain" : "tracing";
   }

   public void setExplaining(boolean value) {
      this.explaining = value;
   }

   /**
    * Outside explain mode this is always false; in explain mode it is true only while not
    * explaining, the opposite of isTraceAllowed.
    */
   protected boolean shouldTrace() {
      if (!this.explainMode) {
         return false;
      } else {
         return !this.explaining;
      }
   }

   protected boolean isTraceAllowed() {
      if (!this.explainMode) {
         return true;
      } else {
         return this.explaining;
      }
   }

   protected abstract void logStatement(QueryStatement stmt, String text, String[] properties, String[] values) throws Exception;

   protected abstract void logStatementText(QueryStatement stmt, String text) throws Exception;

   protected abstract void logStatementCount(QueryStatement stmt, String text, int count) throws Exception;

   protected abstract void logConnectionEvent(QueryConnection conn, String text) throws Exception;

   protected abstract void logMessage(String text) throws Exception;

   protected abstract void logError(Exception ex, ExecutionInfo info) throws Exception;

   protected abstract void logLog(String text, MessageContext context) throws Exception;

   protected abstract void logWarning(int code, String description) throws Exception;

   protected abstract void logResult(QueryCommand command, CommandResult result) throws Exception;

   protected abstract void logStatementEnd(QueryStatement stmt) throws Exception;

   // In explain mode suppressed events are recorded as skipped so the matching end call is ignored.
   private boolean shouldSkip(boolean isCustom) {
      if (isCustom && this.explainMode) {
         this.booleanStack.push(true);
         this.timeStack.push(-1L);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void startQuery(QueryStatement stmt, String sql, boolean changesSchema, int statementId) throws Exception {
      // startQuery never consults shouldSkip, so a query start is always traced and always ended
      // as not skipped.
      this.booleanStack.push(false);
      this.timeStack.push(this.timingEnabled ? this.now() : -1L);
      String text;
      String[] properties;
      if (this.explainMode) {
         properties = new String[]{"new_query"};
         text = "Prepare to execute";
         String[] values = new String[]{PropertyUtils.formatBoolean(changesSchema)};
         // Priority is raised only for the duration of this log call and restored in finally, so
         // an exception cannot leave HIGH in place for later entries.
         this.priority = this.timingEnabled ? TracePriority.HIGH : defaultPriority;

         try {
            this.logStatement(stmt, text, properties, values);
         } finally {
            this.priority = defaultPriority;
         }

      } else {
         text = sql;
         properties = new String[]{"instance", "new_query"};
         String[] values = new String[]{PropertyUtils.formatInt(statementId), PropertyUtils.formatBoolean(changesSchema)};
         this.priority = this.timingEnabled ? TracePriority.HIGH : defaultPriority;

         try {
            this.logStatement(stmt, text, properties, values);
         } finally {
            this.priority = defaultPriority;
         }

      }
   }

   @Override
   public void startStatement(QueryStatement stmt, TraceEvent params) throws Exception {
      if (!this.shouldSkip(params.isSuppressed())) {
         this.booleanStack.push(false);
         this.timeStack.push(params.isTimed() ? this.now() : -1L);
         this.priority = params.getPriority();

         try {
            this.logStatementText(stmt, params.getText());
         } finally {
            this.priority = defaultPriority;
         }

      }
   }

   @Override
   public void startStatementWithCount(QueryStatement stmt, TraceEvent params, int executionType) throws Exception {
      if (!this.shouldSkip(params.isSuppressed())) {
         this.booleanStack.push(false);
         this.timeStack.push(params.isTimed() ? this.now() : -1L);
         this.priority = params.getPriority();

         try {
            this.logStatementCount(stmt, params.getText(), executionType);
         } finally {
            this.priority = defaultPriority;
         }

      }
   }

   @Override
   public void startConnectionEvent(QueryConnection conn, TraceEvent props) throws Exception {
      if (!this.shouldSkip(props.isSuppressed())) {
         this.booleanStack.push(false);
         this.timeStack.push(props.isTimed() ? this.now() : -1L);
         this.priority = props.getPriority();

         try {
            this.logConnectionEvent(conn, props.getText());
         } finally {
            this.priority = defaultPriority;
         }

      }
   }

   @Override
   public void startMessage(TraceEvent props) throws Exception {
      if (!this.shouldSkip(props.isSuppressed())) {
         this.booleanStack.push(false);
         this.timeStack.push(props.isTimed() ? this.now() : -1L);
         this.priority = props.getPriority();

         try {
            this.logMessage(props.getText());
         } finally {
            this.priority = defaultPriority;
         }

      }
   }

   @Override
   public void endTrace(Exception ex, ExecutionInfo progressInfo) throws Exception {
      // Every start call pushes one entry onto both stacks, so each end call pops exactly one
      // pair; an end with no matching start gets false and -1 from the empty stacks and is still
      // logged.
      boolean skipped = this.booleanStack.pop();
      long startedAt = this.timeStack.pop();
      // Entries pushed by shouldSkip are true, so the end of a suppressed event logs nothing and
      // leaves no elapsed time behind.
      if (skipped) {
         this.elapsedMillis = -1L;
      } else {
         // A start time of -1 marks an untimed event; only a non-negative start yields a duration,
         // for example a start at 1000 and an end at 1250 gives 250 ms.
         if (startedAt >= 0L) {
            this.elapsedMillis = this.now() - startedAt;
         } else {
            this.elapsedMillis = -1L;
         }

         try {
            this.logError(ex, progressInfo);
         } finally {
            // The duration is cleared even if logError throws, so a later end cannot report a
            // stale value.
            this.elapsedMillis = -1L;
         }

      }
   }

   @Override
   public void traceLog(TraceLog props, MessageContext progressInfo) throws Exception {
      // Detail events inherit the state of the innermost open event: inside a suppressed one they
      // are dropped, and with nothing open peek returns false, so they are logged.
      if (!this.booleanStack.peek()) {
         if (!this.explainMode || !props.isInternal()) {
            this.logLog(props.getText(), progressInfo);
         }
      }
   }

   @Override
   public void traceWarning(int warningCode, String description, boolean isCustom) throws Exception {
      if (!this.booleanStack.peek()) {
         if (!this.explainMode || !isCustom) {
            this.logWarning(warningCode, description);
         }
      }
   }

   @Override
   public void traceResult(QueryCommand command, CommandResult progressInfo) throws Exception {
      if (!this.booleanStack.peek()) {
         this.logResult(command, progressInfo);
      }
   }

   @Override
   public void traceStatementEnd(QueryStatement stmt) throws Exception {
      if (!this.booleanStack.peek()) {
         this.logStatementEnd(stmt);
      }
   }

   protected static QueryConnection getConnection(QueryStatement stmt) {
      if (stmt == null) {
         return null;
      }
      ConnectionContext context = stmt.getSession() == null ? null : stmt.getSession().getContext();
      return context == null ? null : context.getConnection();
   }

   protected String formatParam(Object p, SqlFormatter formatter) throws Exception {
      if (p instanceof Expression) {
         return formatter.formatExpression((Expression)p);
      } else if (p instanceof SqlQuery) {
         return formatter.formatQuery((SqlQuery)p);
      } else if (p == QueryMarkers.PARTIAL_WHERE) {
         return "WHERE (partial)";
      } else if (p == QueryMarkers.PARTIAL_GROUP_BY) {
         return "GROUP BY (partial)";
      } else {
         // A holder is formatted through its inner expression; any other object, null included,
         // yields null.
         return p instanceof ExpressionHolder ? formatter.formatExpression(((ExpressionHolder)p).getExpression()) : null;
      }
   }

   protected String formatElapsed() {
      // The elapsed value is read once: formatting it resets it to -1, so a second call in the
      // same log returns null.
      if (this.elapsedMillis < 0L) {
         return null;
      } else {
         String ms = PropertyUtils.formatMillis(this.elapsedMillis);
         this.elapsedMillis = -1L;
         return ms;
      }
   }

   private long now() {
      return System.currentTimeMillis();
   }

   static {
      defaultPriority = TracePriority.UNKNOWN;
   }

   static class LongStack {
      private final Stack<Long> stack;

      private LongStack() {
         this.stack = new Stack<>();
      }

      public void push(long value) {
         this.stack.push(value);
      }

      /**
       * An empty stack returns -1, the same value used for untimed events.
       */
      public long pop() {
         if (this.isEmpty()) {
            return -1L;
         } else {
            return this.stack.pop();
         }
      }

      public boolean isEmpty() {
         return this.stack.isEmpty();
      }
   }

   static class BooleanStack {
      private final Stack<Boolean> stack;

      private BooleanStack() {
         this.stack = new Stack<>();
      }

      public void push(boolean value) {
         this.stack.push(value);
      }

      /**
       * An empty stack returns false, which callers treat as not skipped.
       */
      public boolean pop() {
         if (this.isEmpty()) {
            return false;
         } else {
            return this.stack.pop();
         }
      }

      public boolean peek() {
         if (this.isEmpty()) {
            return false;
         } else {
            return this.stack.peek();
         }
      }

      public boolean isEmpty() {
         return this.stack.isEmpty();
      }
   }
}
