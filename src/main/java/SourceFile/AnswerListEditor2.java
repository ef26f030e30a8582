/*
 * Thin subclass that only passes the answer table model to AnswerElementPanel; all behavior is
 * inherited.
 */
package SourceFile;

/**
 * The panel for displaying and modifying the answers of a battery; the answer counterpart of
 * {@link QuestionPanel}. The table, its toolbar and the accessors are those of
 * {@link AnswerElementPanel}.
 */
public class AnswerListEditor2 extends AnswerElementPanel {

    public AnswerListEditor2(DAnswerTableModel model) {
        super(model);
    }
}
