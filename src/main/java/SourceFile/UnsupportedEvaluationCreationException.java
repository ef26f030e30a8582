/*
 * Unchecked exception whose fixed message says creating evaluations is unsupported.
 */
package SourceFile;

public class UnsupportedEvaluationCreationException extends UnsupportedOperationException {
    public UnsupportedEvaluationCreationException() {
        super("This Application does not support creating new evaluations.");
    }
}
