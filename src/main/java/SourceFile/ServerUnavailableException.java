/*
 * Carries a fixed German message through DetailedException; no cause or server detail is attached.
 */
package SourceFile;

/** Exception, die geworfen wird, wenn der E-Mail-Server vorübergehend nicht erreichbar ist. */
public class ServerUnavailableException extends DetailedException {
    public ServerUnavailableException() {
        super("Der E-Mail-Server ist vorrübergehend nicht erreichbar.\nEin erneuter Versand zu einem späteren Zeitpunkt" +
                " könnte erfolgreich sein.\n");
    }
}
