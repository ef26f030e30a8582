package SourceFile;

/**
 * Told when an action ends with an error.
 */
public interface ErrorListener {

    /**
     * @param message description of what failed
     * @param error   the cause
     */
    void actionError(String message, Throwable error);
}
