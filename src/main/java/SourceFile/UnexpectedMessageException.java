/*
 * Checked exception carrying only a message; the protocol reader's read methods throw it.
 */
package SourceFile;

public class UnexpectedMessageException extends Exception {

    public UnexpectedMessageException(String sMessage) {
        super(sMessage);
    }
}
