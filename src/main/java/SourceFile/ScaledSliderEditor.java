/*
 * Shows a scaled question read-only, with the inherited question text fields plus a disabled
 * answer range box. createFields must run before addFields, setItem and resetFields, because it
 * creates the box they use. setItem fills the range from the question and resetFields clears it.
 * Both switch changes off around the box update.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Read-only view of a scaled question: the question text, its properties and its answer range.
 *
 * @see Question
 */
public class ScaledSliderEditor extends QuestionTextViewEditor<Question> {

	/** the range of the question, shown only */
	private AnswerRangeComboBox answerRangeBox;

	public ScaledSliderEditor(boolean infotext, boolean full) {
		super(infotext, false, false, full);
	}

	@Override
	public void createFields() {
		super.createFields();
		// Created without a listener and disabled, so the range is shown only.
		answerRangeBox = AnswerRangeComboBox.create(null, AnswerRangeType.SCALED);
		answerRangeBox.setEnabled(false);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		GuiFactory.addRow(panel, Messages.getString("scaledquestioneditor.answerrange"));
		panel.add(answerRangeBox, GROW_X);
	}

	@Override
	public void setItem(Question item) {
		super.setItem(item);
		disableChanges();
		// The item must not be null, because its range is read here without a check.
		answerRangeBox.setAnswerRange(item.getRange());
		enableChanges();
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		answerRangeBox.setAnswerRange(null);
		enableChanges();
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.SCALED.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.SCALED.getLabel();
	}

	/**
	 * Like the other view-only editors, this one creates no new question.
	 */
	@Override
	public Item getDefaultItem() {
		return null;
	}
}
