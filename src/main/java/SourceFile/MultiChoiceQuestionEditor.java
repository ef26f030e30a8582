/*
 * Adds an answer list and a selection-mode combo to the question text fields of its superclass.
 * createFields must run before showItem, setItem, resetFields or getDefaultItem, since they all
 * use the two components it creates; setReadOnly checks for them because it can be called earlier.
 * showItem and resetFields fill the fields between disableChanges and enableChanges. setItem and
 * getDefaultItem read the fields back.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

/**
 * Editor for multiple choice questions: the question text with its flags, the answers with their
 * codes and the selection mode.
 *
 * @see MultipleChoiceQuestion
 */
public class MultiChoiceQuestionEditor extends QuestionTextEditor<MultipleChoiceQuestion> {

	/** the answers, with their toolbar */
	private AnswerListEditor2 answersEditor;

	/** single or multiple selection, as far as the licence offers the limited modes */
	private QuestionComboBox<MultiSelectMode> modeCombo;

	public MultiChoiceQuestionEditor(boolean plugin, boolean translate, boolean isPlugin, boolean full) {
		super(plugin, translate, isPlugin, full);
	}

	/**
	 * Whether the entries that both lists hold stand in another order in the edited list than in
	 * the original one. Entries only in one of the lists (added, removed or renamed) are no move.
	 */
	public static boolean isReordered(List<String> edited, List<String> original) {
		// Example: edited [a, c, b, d] and original [a, b, c, e] shrink to their shared entries
		// [a, c, b] and [a, b, c]. These differ, so the result is true; replacing d with e alone
		// would give false.
		List<String> editedCommon = new ArrayList<>(edited);
		editedCommon.retainAll(original);
		List<String> originalCommon = new ArrayList<>(original);
		originalCommon.retainAll(edited);
		return !editedCommon.equals(originalCommon);
	}

	@Override
	public void createFields() {
		super.createFields();
		answersEditor = new AnswerListEditor2(new DAnswerTableModel(listener));
		modeCombo = new QuestionComboBox<>(listener, null, null);
		// The combo offers only the modes that MultiSelectMode.availableModes returns.
		modeCombo.setItemsList(MultiSelectMode.availableModes(), false);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		panel.add(GuiFactory.createLabel3(Messages.getString("mceditor.answers")), new CC().alignY("top"));
		panel.add(answersEditor.getPanel(), new CC().grow().height(":200:"));
		panel.add(GuiFactory.createLabel3("Auswahl"));
		panel.add(modeCombo, new CC().growX());
	}

	@Override
	public void showItem(MultipleChoiceQuestion item) {
		super.showItem(item);
		disableChanges();
		answersEditor.updateElement(item);
		modeCombo.setSelectedItem(item.getRating());
		enableChanges();
	}

	/**
	 * Writes text, flags, answers and selection mode into the item.
	 */
	@Override
	public void setItem(MultipleChoiceQuestion newItem) {
		super.setItem(newItem);
		newItem.setAnswers(answersEditor.getValues());
		// With nothing selected, the item keeps its current rating rather than getting null.
		if (modeCombo.getSelectedValue() != null) {
			newItem.setRating(modeCombo.getSelectedValue());
		}
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		answersEditor.clear();
		modeCombo.setSelectedItem(MultiSelectMode.SINGLE);
		enableChanges();
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		// The fields do not exist yet when the flag is set during construction.
		if (answersEditor != null) {
			answersEditor.setEditable(b);
			modeCombo.setEnabled(b);
		}
	}

	/**
	 * A new question takes the answers with their codes as shown, without refusal or other
	 * answers.
	 */
	@Override
	public MultipleChoiceQuestion getDefaultItem() {
		// An empty combo selection falls back to SINGLE, the same mode that resetFields selects.
		MultiSelectMode mode = modeCombo.getSelectedValue();
		return new MultipleChoiceQuestion(getQuestionText(), language, answersEditor.getValues(),
				answersEditor.getAnswerCodes(), Collections.emptyList(), null, isMandatory(),
				mode != null ? mode : MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.MCHOICE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.MCHOICE.getLabel();
	}
}
