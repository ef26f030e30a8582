/*
 * Gives the inherited header panel fixed German texts for the question-text and answer-option
 * columns, plus an HTML-wrapped web column divider taken from the message bundle.
 */
package SourceFile;

/**
 * Zeigt die Überschriften für Fragetext und Antwortoptionen an
 */
public class QuestionColumnLabels extends ColumnHeaderPanel {

    public QuestionColumnLabels(ValueChangeListener valueChangeListener) {
        super(valueChangeListener);
    }

    @Override
    protected String getColumnDivider() {
        return HtmlTags.wrapHtml(Messages.getString("qbeditor.he.columndivider.web"));
    }

    @Override
    protected String getQuestionLabel() {
        return "Fragetext";
    }

    @Override
    protected String getAnswerLabel() {
        return "Antwortoptionen";
    }
}
