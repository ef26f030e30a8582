/*
 * Creates a TextAnswerVariable for a labelled lookup column, handing the formatter, question,
 * texts, flags and label straight to the superclass.
 */
package SourceFile;

/**
 * Text answer variable of a labelled lookup column: the label itself is the column's code, so it
 * needs no lookup of its own to code the answers.
 */
public class LookupTextItem extends TextAnswerVariable {

    /**
     * create class
     *
     * @param formatter     the writer
     * @param question    the row coding
     * @param lookup   answer lookup of the question (the label already carries the code)
     * @param item     question text
     * @param longFrame item name for variable
     * @param label    the column's label, used as its code
     */
    public LookupTextItem(TextFormatter formatter, QuestionItem2 question, TranslatedResult lookup, String item, String longFrame,
                          boolean withPercent, boolean numbered, int answerNumber, boolean combined, boolean hidden,
                          boolean withOther, boolean withHeader, boolean withFooter, String label) {
        // The superclass takes answerNumber before numbered, the reverse of this constructor's
        // parameter order, so the two are passed in the superclass's order.
        super(formatter, question, item, longFrame, withPercent, answerNumber, numbered, combined, hidden, withOther,
                withHeader, withFooter, label);
    }
}
