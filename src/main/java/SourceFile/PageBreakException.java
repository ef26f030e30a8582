/*
 * Unchecked exception whose message is either given directly or chosen from Messages by question
 * type.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;

public class PageBreakException extends RuntimeException {
    private final String message;

    PageBreakException(String message) {
        super(message);
        this.message = message;
    }

    PageBreakException(QuestionType questionType, String questionId) {
        if (questionType == QuestionType.FREETEXT_QUESTION) {
            message = Messages.getString("acpq.er.freetext.field.and.points.not.on.same.page", questionId);
        }
        else {
            message = Messages.getString("acpq.er.not.all.answers.on.same.page", questionId);
        }
    }

    /**
     * Returns the stored field, which the second constructor fills without passing it to the
     * superclass.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
