/*
 * Unchecked exception that carries the cause when no database connection could be obtained.
 */
package SourceFile;

public class DbConnectionException extends RuntimeException {
    public DbConnectionException(Throwable cause) {
        super("Konnte keine Verbindung zur DB erhalten", cause);
    }
}
