package SourceFile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static registry that passes errors on to registered handlers and falls back to logging when none
 * are registered.
 */
public class ErrorReporter {

  private static final Logger LOGGER = Logger.getLogger(ErrorReporter.class.getName());
  /**
   * These static lists are not synchronized; handlers are called in the order they were
   * registered.
   */
  private static ArrayList<ErrorHandler> sqlHandlers = new ArrayList<ErrorHandler>();
  private static ArrayList<ErrorHandler2> errorHandlers = new ArrayList<ErrorHandler2>();

  public static void report(SQLException e) {
    if (!sqlHandlers.isEmpty()) {
      for (ErrorHandler h : sqlHandlers) {
        h.onError(e);
      }
    }
    else {
      LOGGER.log(Level.WARNING, "no listeners registered for SQLExceptions", e);
    }
  }

  public static void report(String msg, SQLException e) {
    if (!sqlHandlers.isEmpty()) {
      for (ErrorHandler h : sqlHandlers) {
        h.onNamedError(msg, e);
      }
    }
    else {
      LOGGER.log(Level.WARNING, "no listeners registered for SQLExceptions", e);
    }
  }

  /**
   * Every registered handler receives the error, with the originating class and task passed along.
   */
  public static void report(String title, Throwable ex, boolean silent, ActionTask task,
                            Class<?> originatingClass) {
    if (!errorHandlers.isEmpty()) {
      for (ErrorHandler2 h : errorHandlers) {
        h.handle(title, ex, silent, originatingClass, task);
      }
    }
    else {
      LOGGER.log(Level.WARNING, "no listeners registered for Error " + title + "; " + silent, ex);
    }
  }

  public static void addSqlHandler(ErrorHandler h) {
    // Null and already registered handlers are ignored, so each handler is called at most once per
    // report.
    if (h == null || sqlHandlers.contains(h)) {
      return;
    }
    sqlHandlers.add(h);
  }

  public static void removeSqlHandler(ErrorHandler h) {
    if (sqlHandlers.contains(h)) {
      sqlHandlers.remove(h);
    }
  }

  /**
   * Handlers added here cannot be removed, since there is no matching remove method.
   */
  public static void addErrorHandler(ErrorHandler2 h) {
    if (h == null || errorHandlers.contains(h)) {
      return;
    }
    errorHandlers.add(h);
  }
}
