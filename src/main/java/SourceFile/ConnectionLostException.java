/*
 * Checked exception with a fixed German message about a lost server connection.
 */
package SourceFile;

public class ConnectionLostException extends Exception {

    public ConnectionLostException() {
        super("Die Verbindung zum Application-Server wurde unterbrochen.");
    }
}
