package SourceFile;

/**
 * General application exception.
 */
public class SimpleException extends Exception {

    /**
     * Creates a simple exception with given message.
     *
     * @param message  the shown error message
     */
    public SimpleException(String message) {
        // The message is meant to be shown to the user.
        super(message);
    }
}
