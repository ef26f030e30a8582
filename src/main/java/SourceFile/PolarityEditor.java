/*
 * Shows a polarity profile question for viewing. Besides the base question fields it has an answer
 * range box that has no listener and stays disabled. setItem loads the item's range into that box
 * with change notifications off. showItem routes through onItemChanged, which updates the base
 * fields and then binds the item's value. The overloads taking AbstractQuestion or Item cast to
 * PolarityItem and forward to the typed ones, so any other item type fails with a
 * ClassCastException.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * @see PolarityItem
 */
public class PolarityEditor extends QuestionTextViewEditor {
	private static final Logger logger = Logger
			.getLogger(PolarityEditor.class.getName());
	private AnswerRangeComboBox answerRangeBox;

	public PolarityEditor(boolean infotext, boolean full) {
		super(infotext, false, false, full);
	}

	public void setItem(PolarityItem item) {
		super.setItem(item);
		disableChanges();
		answerRangeBox.setAnswerRange(item.getRange());
		enableChanges();
	}

	protected StringBuilder buildInfo(PolarityItem e) {
		// Delegates to the base info builder unchanged; the AbstractQuestion overload reaches the
		// base through here.
		return super.buildInfo(e);
	}

	public void onItemChanged(PolarityItem e) {
		super.onItemChanged(e);
		bindValue(e, e.getBinding());
	}

	@Override
	public void createFields() {
		super.createFields();
		answerRangeBox = AnswerRangeComboBox.create(null, AnswerRangeType.POLARITY);
		answerRangeBox.setEnabled(false);
	}

	@Override
	protected void addFields(MigPanel p) {
		super.addFields(p);
		ComponentFactory.addRow(p, Messages.getString("scaledquestioneditor.answerrange"));
		p.add(answerRangeBox, GROW_X);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.POLARITY_PROFILE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.POLARITY_PROFILE.getLabel();
	}

	/**
	 * Returns null, so getDefaultItem yields null for this display editor.
	 */
	public PolarityItem newItem() {
		return null;
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		enableChanges();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onItemChanged(AbstractQuestion item) {
		onItemChanged((PolarityItem) item);
	}

	@Override
	protected StringBuilder buildInfo(AbstractQuestion item) {
		return buildInfo((PolarityItem) item);
	}

	@Override
	public void setItem(AbstractQuestion item) {
		setItem((PolarityItem) item);
	}

	@Override
	public void showItem(Item item) {
		// Showing an item writes no fields back; it refreshes the display from the item through
		// onItemChanged.
		onItemChanged((PolarityItem) item);
	}

	@Override
	public void setItem(Item item) {
		setItem((PolarityItem) item);
	}

	@Override
	public Item getDefaultItem() {
		return newItem();
	}
}
