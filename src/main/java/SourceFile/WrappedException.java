package SourceFile;

/**
 * General exception wrapping another exception.
 */
public class WrappedException extends Exception {

    /**
     * Creates a wrapped exception with given text and given wrapped exception.
     *
     * @param reason       the error's reason
     * @param wrappedError the original error
     */
    public WrappedException(String reason, Throwable wrappedError) {
        // Keeps the wrapped error as the cause, so its stack trace is preserved.
        super(reason, wrappedError);
    }
}
