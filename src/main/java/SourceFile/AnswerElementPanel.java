package SourceFile;

import java.util.HashMap;
import java.util.List;

/**
 * Element panel for answers; the labels and read-only message come from here.
 */
public class AnswerElementPanel extends ElementPanel {

	private final DAnswerTableModel model;

	/** the table of the answers with its toolbar */
	private final ScrollablePanel panel;

	@Override
	protected String getReadOnlyMessage() {
		return Messages.getString("danswerpanel.answers.not.editable");
	}

	public AnswerElementPanel(DAnswerTableModel model) {
		super(model);
		this.model = model;
		// the toolbar is built before anything refreshes it
		panel = createToolbar();
	}

	/**
	 * The table of the answers with its toolbar.
	 */
	public ScrollablePanel getPanel() {
		return panel;
	}

	/**
	 * Commits the current edit and returns the answers that have a text.
	 */
	public List<String> getValues() {
		return getElementNames();
	}

	/**
	 * Commits the current edit and returns the code of each answer, by its text.
	 */
	public HashMap<String, Integer> getAnswerCodes() {
		commitEdit();
		return getElementMap();
	}

	/**
	 * Removes all answers.
	 */
	public void clear() {
		clearElements();
	}

	/**
	 * Like the other editors, the flag is handed on as it is.
	 */
	public void setEditable(boolean editable) {
		updateState(editable);
	}

	/**
	 * Checks the toolbar again after the maximum number of answers changed.
	 */
	public void updateLayout() {
		refresh();
	}

	@Override
	protected String getLabel() {
		return "Antworten";
	}

	@Override
	protected String getNumericSortLabel() {
		return "Antworten numerisch sortieren";
	}

	@Override
	protected String getEnlargeLabel() {
		return Messages.getString("danswerpanel.show.large.table");
	}

	@Override
	protected String getAddElementLabel() {
		return Messages.getString("danswerpanel.insert.empty.element");
	}

	@Override
	protected StringListTableModel getModel() {
		return model;
	}

	@Override
	protected String getAlphaSortLabel() {
		return "Antworten alphabetisch sortieren";
	}

	@Override
	protected String getDeleteLabel() {
		return Messages.getString("danswerpanel.delete.answers");
	}

	@Override
	protected String getInsertTenLabel() {
		return Messages.getString("danswerpanel.insert.10.empty.answers");
	}

	@Override
	protected String getInsertEmptyLabel() {
		return Messages.getString("danswerpanel.insert.empty.element");
	}

	/**
	 * A question is editable only when it is editable in its primary language, and that flag
	 * drives both model loading and toolbar state.
	 */
	public void updateElement(MultipleChoiceQuestion question) {
		boolean enabled = question.isEditableIn(question.getPrimaryLanguage());

		getModel().load(question, enabled);
		updateState(enabled);
	}

	/**
	 * Same rule as for multiple choice questions: editability follows the primary language.
	 */
	public void updateElement(RankingQuestion question) {
		boolean enabled = question.isEditableIn(question.getDefaultLanguage());

		getModel().load(question, enabled);
		updateState(enabled);
	}

}
