/*
 * Fills the column ratio panel with the texts of the online questionnaire: the column divider
 * hint, wrapped as HTML from the message bundle, and fixed labels for the question and answer
 * columns.
 */
package SourceFile;

/**
 * Chooses the column ratio of one question block in the online questionnaire, with the labels of
 * {@link QuestionColumnLabels}: question text and answer options.
 */
public class OnlineColumnRatioPanel extends ColumnRatioPanel {

	public OnlineColumnRatioPanel(ValueChangeListener listener) {
		super(listener);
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
