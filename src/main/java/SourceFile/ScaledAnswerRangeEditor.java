package SourceFile;

import javax.swing.ImageIcon;

/**
 * Editor for scaled questions: the question text with its flags and the answer range of the
 * scale.
 *
 * @see Question
 */
public class ScaledAnswerRangeEditor extends QuestionTextEditor<Question> {

	/** the scaled answer ranges to choose from */
	private AnswerRangeComboBox answerRangeBox;

	/** the catalog a new question is created in; its ranges are the ones a new question uses */
	private Survey survey;

	public ScaledAnswerRangeEditor(boolean plugin, boolean translate, boolean isPlugin, boolean full) {
		super(plugin, translate, isPlugin, full);
	}

	@Override
	public void onTypeSelected(Survey catalog) {
		this.survey = catalog;
	}

	@Override
	public void onValueSet(QuestionBlock questionBlock) {
		this.survey = questionBlock.getSurvey();
	}

	@Override
	public void createFields() {
		super.createFields();
		answerRangeBox = AnswerRangeComboBox.create(listener, AnswerRangeType.SCALED);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		GuiFactory.addRow(panel, Messages.getString("scaledquestioneditor.answerrange"));
		panel.add(answerRangeBox, GROW_X);
	}

	@Override
	public void showItem(Question item) {
		super.showItem(item);
		disableChanges();
		answerRangeBox.setAnswerRange(item.getRange());
		enableChanges();
	}

	/**
	 * Writes text and flags into the item; an empty range selection leaves the item's range as it
	 * is.
	 */
	@Override
	public void setItem(Question newItem) {
		super.setItem(newItem);
		DAnswerRange answerRange = answerRangeBox.getAnswerRange();
		if (answerRange != null) {
			newItem.setRange(answerRange);
		}
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		answerRangeBox.setAnswerRange(null);
		enableChanges();
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		// The box does not exist yet when the flag is set during construction.
		if (answerRangeBox != null) {
			answerRangeBox.setEnabled(b);
		}
	}

	/**
	 * A range is required only while creating; an existing question may keep an empty selection.
	 */
	@Override
	public String getFormatHint() {
		String hint = super.getFormatHint();
		if (hint == null && creating && answerRangeBox.getAnswerRange() == null) {
			return Messages.getString("scaledquestioneditor.er.answerrangemustbeselected");
		}
		return hint;
	}

	/**
	 * A new question takes the selected range as the catalog holds it, not inverted.
	 */
	@Override
	public Question getDefaultItem() {
		DAnswerRange answerRange = answerRangeBox.getAnswerRange();
		if (answerRange != null && survey != null) {
			answerRange = survey.resolveRange(answerRange);
		}
		return new Question(language, getQuestionText(), answerRange, false, isMandatory());
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.SCALED.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.SCALED.getLabel();
	}
}
