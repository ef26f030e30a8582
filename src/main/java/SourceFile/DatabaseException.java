package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class DatabaseException extends Exception {
    private static final Logger logger = Logger.getLogger(DatabaseException.class.getName());

    public DatabaseException(@NonNls String message) {
        super(message);
    }

    public DatabaseException(@NonNls String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Unless FINE logging is enabled, only the message and the class and message
     * of the direct cause are shown.
     *
     * @return toString representation of this exception, but limited
     */
    @Override
    public String toString() {
        // At FINE the full default form is used; otherwise only the direct cause is shown, never
        // deeper causes.
        if (logger.isLoggable(Level.FINE)) {
            return super.toString();
        } else {
            String result = getClass().getName() + ": " + getMessage();
            Throwable cause = getCause();
            if (cause != null) {
                result += "\nCaused by: " + cause.getClass().getName() + ": " + cause.getMessage();
            }
            return result;
        }
    }
}
