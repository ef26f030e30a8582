/*
 * A DetailedException for exam data errors, carrying only a message.
 */
package SourceFile;

public class ExamDataException extends DetailedException {
    public ExamDataException(String s) {
        super(s);
    }
}
