/*
 * Makes the three label texts of ColumnRatioChooser abstract again, so each subclass must supply
 * them. The constructor keeps the default choice on.
 */
package SourceFile;

/**
 * A column ratio chooser whose subclass names the two columns and explains the ratio, such as
 * {@link QuestionColumnLabels} for the online questionnaire.
 */
public abstract class ColumnHeaderPanel extends ColumnRatioChooser {

	protected ColumnHeaderPanel(ValueChangeListener valueChangeListener) {
		super(valueChangeListener);
	}

	@Override
	protected abstract String getColumnDivider();

	@Override
	protected abstract String getQuestionLabel();

	@Override
	protected abstract String getAnswerLabel();
}
