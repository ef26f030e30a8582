package SourceFile;

/**
 * Authentification-Problem.
 */
public class AuthenticationException extends Exception {

    /**
     * Creates an authentication exception with given reason.
     * @param reason this is the reason.
     */
    public AuthenticationException(String reason) {
        // A reason starting with "XXX" is kept as it is; any other reason gets the German prefix.
        super(reason.matches("^XXX.*") ? reason : "Fehler bei der Authentifizierung: " + reason);
    }
}
