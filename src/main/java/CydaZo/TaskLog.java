package CydaZo;

import java.util.function.Consumer;

/**
 * A log that keeps the lines at or below its level (1 least, higher more detail) and hands them to
 * a sink, e.g. System.err::println.
 */
public class TaskLog {
   private final int level;
   private final Consumer<String> sink;

   public TaskLog(int level, Consumer<String> sink) {
      this.level = level;
      this.sink = sink;
   }

   public boolean isLogging(int level, LogCategory category) {
      return level <= this.level;
   }

   /** Logs the message with {0}, {1}, ... filled from args. */
   public void log(int level, LogCategory category, String message, Object... args) {
      if (isLogging(level, category)) {
         sink.accept(category + ": " + PropertyUtils.format(message, args));
      }
   }

   public void logException(int level, LogCategory category, Exception e) {
      log(level, category, "{0}", PropertyUtils.getMessage(e));
   }
}
