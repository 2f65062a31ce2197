package CydaZo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs exceptions that are handled without being passed on.
 */
class ErrorLog
{
  private static final Logger LOG = Logger.getLogger("CydaZo");

  public static void logDebug(Exception ex) {
    LOG.log(Level.FINE, PropertyUtils.getMessage(ex), ex);
  }

  public static void logError(Exception ex) {
    LOG.log(Level.SEVERE, PropertyUtils.getMessage(ex), ex);
  }
}
