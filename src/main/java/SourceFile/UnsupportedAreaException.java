/*
 * Unchecked exception whose fixed message says open areas are unsupported.
 */
package SourceFile;

public class UnsupportedAreaException extends UnsupportedOperationException {
    public UnsupportedAreaException() {
        super("This Application does not support the concept of an open area.");
    }
}
