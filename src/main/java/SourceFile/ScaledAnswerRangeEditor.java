/*
 * Editor for scaled questions. It adds an answer-range combo box and a "new scale" button that
 * opens a RangeDialog. onTypeSelected and onValueSet record the catalog, which the dialog and
 * getDefaultItem both need. createFields must run before addFields, showItem, resetFields or
 * setItem use the box. The item field set by the base class tells an edit (item present) from a
 * create (item null). Range changes in the box report to the shared value-change listener.
 */
package SourceFile;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

/**
 * Editor for scaled questions: the question text with its flags and the answer range of the
 * scale.
 *
 * @see Question
 */
public class ScaledAnswerRangeEditor extends QuestionTextEditor<Question> {

	/** the scaled answer ranges to choose from */
	private AnswerRangeComboBox answerRangeBox;

	/** "Neue Skala" and its dialog, as the polarity profile's editor has them */
	private IconButton newAnswerRangeBtn;
	private RangeDialog dialog;

	/** the catalog a new question is created in; its ranges are the ones a new question uses */
	private Survey survey;

	public ScaledAnswerRangeEditor(boolean plugin, boolean translate, boolean isPlugin, boolean full) {
		super(plugin, translate, isPlugin, full);
	}

	@Override
	public void onTypeSelected(Survey catalog) {
		// A catalog chosen while creating a question is kept for the dialog and for
		// getDefaultItem.
		this.survey = catalog;
	}

	@Override
	public void onValueSet(QuestionBlock questionBlock) {
		// On an existing block, the catalog comes from that block.
		this.survey = questionBlock.getSurvey();
	}

	@Override
	public void createFields() {
		super.createFields();
		// The listener is passed to the box, so a user's range choice marks the editor as changed.
		answerRangeBox = AnswerRangeComboBox.create(listener, AnswerRangeType.SCALED);
		newAnswerRangeBtn = GuiFactory.createButton(Messages.getString("scaledquestioneditor.bt.newanswerrange"));
		// A confirmed new scale is registered with the boxes, set on the current item if there is
		// one, and selected.
		dialog = new RangeDialog(AnswerRangeType.SCALED);
		dialog.setCallback((SubmitListener3) () -> {
			DAnswerRange answerRange = dialog.createRange();
			AnswerRangeComboBox.register(answerRange);
			// item is null while a question is being created. The new range then only goes to the
			// box, and getDefaultItem later picks it up from there.
			if (item != null) {
				((Question) item).setRange(answerRange);
			}
			answerRangeBox.setAnswerRange(answerRange);
		});
		newAnswerRangeBtn.addActionListener(e -> {
			// The dialog uses the edited question's catalog if there is one, otherwise the one
			// last recorded. If neither onTypeSelected nor onValueSet has run, that is null.
			dialog.setSurvey(item != null ? ((Question) item).getSurvey() : survey);
			// Clearing first keeps the previous scale's input out of a fresh dialog.
			dialog.clearRange();
			dialog.setVisible(true);
		});
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		GuiFactory.addRow(panel, Messages.getString("scaledquestioneditor.answerrange"));
		panel.add(answerRangeBox, GROW_X);
		// skip(1) leaves the label column empty, so the button sits under the box.
		panel.add(newAnswerRangeBtn, new CC().growX().skip(1));
	}

	@Override
	public void showItem(Question item) {
		super.showItem(item);
		// Filling the box with changes disabled keeps showing an item from counting as a user
		// edit.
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
			// The box and the button are enabled exactly when b is true.
			answerRangeBox.setEnabled(b);
			newAnswerRangeBtn.setEnabled(b);
		}
	}

	/**
	 * A range is required only while creating; an existing question may keep an empty selection.
	 */
	@Override
	public String getFormatHint() {
		String hint = super.getFormatHint();
		// A hint from the base editor takes precedence over the missing-range message.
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
			// If no catalog is known, the box's own range object is used as it is.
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
