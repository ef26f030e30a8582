/*
 * Unchecked, as a subclass of IllegalArgumentException, so callers need not declare it; it adds
 * only the message constructor.
 */
package SourceFile;

/**
 * Thrown when a filter or validation condition contains text that the condition syntax does not
 * allow; the message names the offending part.
 */
public class InvalidConditionException extends IllegalArgumentException {

    public InvalidConditionException(String message) {
        super(message);
    }
}
