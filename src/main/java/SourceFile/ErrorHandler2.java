/*
 * One callback for reporting a message with its throwable and origin.
 */
package SourceFile;

public interface ErrorHandler2 {
    void handle(String message, Throwable t, boolean ignorable, Class<?> eventSrc, ActionTask origin);
}
