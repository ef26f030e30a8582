/*
 * Unchecked exception whose fixed message says the PaperControl concept is unsupported.
 */
package SourceFile;

public class UnsupportedPaperControlException extends UnsupportedOperationException {
    public UnsupportedPaperControlException() {
        super("This Application does not support the concept of a PaperControl.");
    }
}
