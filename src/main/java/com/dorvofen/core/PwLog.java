package com.dorvofen.core;

/**
 * Logger used by the SDK. Nothing is logged unless logging is enabled.
 */
public final class PwLog {

  /**
   * Off by default, so every method below does nothing until this is true.
   */
  private static boolean enabled = false;
  private static Logger logger = new DefaultLogger();

  /**
   * Each method forwards to a Logger method of another name. info goes to logInfo, verbose to
   * logWarning, debug to logError, error and warnLog to logVerbose, warn and warnDebug to
   * logDebug.
   */
  public static void info(String tag, String msg) {
    if (enabled) {
      logger.logInfo(tag, msg, null);
    }
  }
 /**
  * Discards the message even when logging is enabled.
  */
 @Deprecated
 public static void deprecatedLog(String tag, String msg) {
 }
  /**
   * The only methods that pass a throwable are this one and warn.
   */
  public static void error(String tag, String msg, Throwable throwable) {
    if (enabled) {
      logger.logVerbose(tag, msg, throwable);
    }
  }

  public static void verbose(String tag, String msg) {
    if (enabled) {
      logger.logWarning(tag, msg, null);
    }
  }

  public static void warnDebug(String tag, String msg) {
    if (enabled) {
      logger.logDebug(tag, msg, null);
    }
  }

  /**
   * Logs a message together with a throwable.
   *
   * @param tag The tag for the log entry, typically set to the name of the
   *            class where the log is generated.
   * @param msg The log message.
   * @param t   A throwable whose stack trace gets dumped for diagnostic purposes.
   */
  public static void warn(String tag, String msg, Throwable t) {
    if (enabled) {
      logger.logDebug(tag, msg, t);
    }
  }

  public static void warnLog(final String tag, final String msg) {
    if (enabled) {
      logger.logVerbose(tag, msg, null);
    }
  }
  /**
   * Logs a message.
   *
   * @param tag The tag for the log entry, typically set to the name of the
   *            class where the log is generated.
   * @param msg The log message.
   */
  public static void debug(String tag, String msg) {
    if (enabled) {
      logger.logError(tag, msg, null);
    }
  }
}
