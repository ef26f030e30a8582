/*
 * A static hub that sends SQL exceptions and general errors to registered handlers, and logs a
 * warning instead when no handler is registered. It also shows plain messages as dialogs on the
 * Swing event thread. It keeps two handler lists, one for each kind of report, and both reject
 * null and duplicate entries. Many public methods are aliases that forward to report,
 * addSqlHandler, removeSqlHandler or addErrorHandler.
 */
package SourceFile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ErrorReporter {

  private static final Logger LOGGER = Logger.getLogger(ErrorReporter.class.getName());
  /**
   * Handlers for SQLException reports. They are called in the order they were registered.
   */
  private static ArrayList<ErrorHandler> sqlHandlers = new ArrayList<ErrorHandler>();
  /**
   * Handlers for titled Throwable reports. They are also called in registration order.
   */
  private static ArrayList<ErrorHandler2> errorHandlers = new ArrayList<ErrorHandler2>();

  /**
   * The message that {@link ErrorDialogRunnable} shows for this report.
   */
  final String error;

  /**
   * Private, because instances only exist to carry a message into an ErrorDialogRunnable.
   */
  private ErrorReporter(String error) {
    this.error = error;
  }

  /**
   * Shows the message in an error dialog on the Swing event thread.
   */
  public static void error(String message) {
    // invokeLater lets this be called from any thread. The dialog appears only after this method
    // has returned.
    SwingUtilities.invokeLater(new ErrorDialogRunnable(new ErrorReporter(message)));
  }

  /**
   * Every registered handler gets the same exception. The warning is logged only when the list is
   * empty, so registering any handler suppresses it.
   */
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

  /**
   * Like the single-argument report, but passes the message along through onNamedError.
   */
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
   * The silent flag and the task are passed on unchanged for each handler to interpret. With no
   * handlers, the title and the flag are written into the warning text.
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
    // Null and an already registered handler are ignored, so registering twice never causes a
    // second notification.
    if (h == null || sqlHandlers.contains(h)) {
      return;
    }
    sqlHandlers.add(h);
  }

  public static void removeSqlHandler(ErrorHandler h) {
    // Removing a handler that was never registered does nothing.
    if (sqlHandlers.contains(h)) {
      sqlHandlers.remove(h);
    }
  }

  public static void addErrorHandler(ErrorHandler2 h) {
    if (h == null || errorHandlers.contains(h)) {
      return;
    }
    errorHandlers.add(h);
  }

  /**
   * Same as {@link #report(String, Throwable, boolean, ActionTask, Class)}.
   */
  public static void handle(String title, Throwable ex, boolean silent, ActionTask task,
                            Class<?> originatingClass) {
    report(title, ex, silent, task, originatingClass);
  }

  /**
   * Same as {@link #report(String, Throwable, boolean, ActionTask, Class)}.
   */
  public static void reportError(String title, Throwable ex, boolean silent, ActionTask task,
                                 Class<?> originatingClass) {
    report(title, ex, silent, task, originatingClass);
  }

  /**
   * Same as {@link #report(String, Throwable, boolean, ActionTask, Class)}.
   */
  public static void showError(String title, Throwable ex, boolean silent, ActionTask task,
                               Class<?> originatingClass) {
    report(title, ex, silent, task, originatingClass);
  }

  /**
   * Same as {@link #report(String, SQLException)}.
   */
  public static void reportError(String msg, SQLException e) {
    report(msg, e);
  }

  /**
   * Same as {@link #addSqlHandler(ErrorHandler)}.
   */
  public static void register(ErrorHandler h) {
    addSqlHandler(h);
  }

  /**
   * Same as {@link #addSqlHandler(ErrorHandler)}.
   */
  public static void registerErrorHandler(ErrorHandler h) {
    addSqlHandler(h);
  }

  /**
   * Same as {@link #addSqlHandler(ErrorHandler)}.
   */
  public static void addErrorListener(ErrorHandler h) {
    addSqlHandler(h);
  }

  /**
   * Same as {@link #removeSqlHandler(ErrorHandler)}.
   */
  public static void unregister(ErrorHandler h) {
    removeSqlHandler(h);
  }

  /**
   * Same as {@link #addErrorHandler(ErrorHandler2)}.
   */
  public static void register(ErrorHandler2 h) {
    addErrorHandler(h);
  }

  /**
   * Same as {@link #addErrorHandler(ErrorHandler2)}.
   */
  public static void registerReportHandler(ErrorHandler2 h) {
    addErrorHandler(h);
  }
}
