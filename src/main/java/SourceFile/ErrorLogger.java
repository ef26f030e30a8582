/*
 * Process-wide handler that writes SQL errors and general failures as SEVERE entries to one
 * java.util.logging logger. getInstance lazily creates the single shared instance. onError
 * delegates to onNamedError with a fixed event text, and handle does the same for any Throwable.
 * The static logStackTraces flag chooses between logging the throwable itself and logging a
 * condensed text from buildMessage.
 */
package SourceFile;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Logs errors via a logging facility.
 */
public class ErrorLogger implements ErrorHandler, ErrorHandler2 {
    private static final Logger LOGGER = Logger.getLogger(ErrorLogger.class.getName());

    private static ErrorLogger instance = null;
    private static boolean logStackTraces = true;

    private ErrorLogger() {
    }

    public static synchronized ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        return instance;
    }

    @Override
    public void onNamedError(String eventName, SQLException e) {
        // The event name is joined to the label with no separator, so onError for error code 1045
        // logs "Database access error occured.Fehlernummer: 1045".
        @NonNls String error = eventName + "Fehlernummer: " + e.getErrorCode();
        if (logStackTraces) {
            LOGGER.log(Level.SEVERE, error, e);
        } else {
            String msg = buildMessage(e, error);
            LOGGER.log(Level.SEVERE, msg);
        }
    }

    @Override
    public void onError(SQLException e) {
        onNamedError("Database access error occured.", e);
    }

    /**
     * Only the direct cause is appended; deeper causes in the chain are dropped.
     */
    private static String buildMessage(Throwable e, @NonNls String message) {
        String ret = message + "\n" + e.getClass().getName() + ": " + e.getMessage();
        Throwable c = e.getCause();
        if (c != null) {
            ret += "\nCaused by: " + c.getClass().getName() + ": " + c.getMessage();
        }
        return ret;
    }

    @Override
    public void handle(String msg, Throwable t, boolean probablyUser, Class<?> throwingClass, ActionTask task) {
        @NonNls String error = "Error occured" + (probablyUser ? ", probably user" : "") + ".";
        if (logStackTraces) {
            LOGGER.log(Level.SEVERE, error, t);
        } else {
            String msgb = buildMessage(t, error);
            LOGGER.log(Level.SEVERE, msgb);
        }
    }

}
