/*
 * Checked exception for scoring errors; it extends Throwable directly, so catch (Exception) does
 * not catch it.
 */
package SourceFile;

public class ScoringException extends Throwable {
    public ScoringException(String s) {
        super(s);
    }

    public ScoringException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
