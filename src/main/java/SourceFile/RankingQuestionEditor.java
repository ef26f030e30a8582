/*
 * Adds an AnswerListEditor2 for the options to the question text editor. createFields builds it
 * over a DAnswerTableModel that reports to the shared listener, and addFields places it under the
 * inherited fields. showItem, setItem and resetFields each run the base step first and then load,
 * store or clear the options, while getDefaultItem turns the current text and options into a new
 * RankingQuestion.
 */
package SourceFile;

import java.util.List;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

/**
 * Editor for ranking questions: the question text with its flags and the options the respondent
 * puts in order.
 *
 * @see RankingQuestion
 */
public class RankingQuestionEditor extends QuestionTextEditor<RankingQuestion> {

	/** the options to be ranked, with their toolbar */
	private AnswerListEditor2 optionsEditor;

	public RankingQuestionEditor(boolean plugin, boolean translate, boolean isPlugin, boolean full) {
		super(plugin, translate, isPlugin, full);
	}

	@Override
	public void createFields() {
		super.createFields();
		optionsEditor = new AnswerListEditor2(new DAnswerTableModel(listener));
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		panel.add(GuiFactory.createLabel3("Antworten"), new CC().alignY("top"));
		panel.add(optionsEditor.getPanel(), new CC().grow().height(":200:"));
	}

	@Override
	public void showItem(RankingQuestion item) {
		super.showItem(item);
		// Change reporting is off while the options are loaded, so filling the table does not
		// count as an edit by the user.
		disableChanges();
		optionsEditor.updateElement(item);
		enableChanges();
	}

	/**
	 * Writes text, flags and options into the item; the options go to the language they are
	 * loaded from.
	 */
	@Override
	public void setItem(RankingQuestion newItem) {
		super.setItem(newItem);
		newItem.setItems(newItem.getDefaultLanguage(), optionsEditor.getValues());
	}

	@Override
	public void resetFields() {
		super.resetFields();
		optionsEditor.clear();
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		// The options editor does not exist yet when the flag is set during construction.
		if (optionsEditor != null) {
			optionsEditor.setEditable(b);
		}
	}

	/**
	 * A new question ranks all of its options, in the order shown.
	 */
	@Override
	public RankingQuestion getDefaultItem() {
		List<String> options = optionsEditor.getValues();
		// The option count is passed twice, so three options give 3 and 3; the argument after the
		// options is null.
		return new RankingQuestion(getQuestionText(), language, options, null, isMandatory(),
				options.size(), options.size(), AnswerOrder.AS_DISPLAYED);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.RANKING.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.RANKING.getLabel();
	}
}
