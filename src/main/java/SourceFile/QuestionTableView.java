/*
 * Compact table panel of Frage items whose ChooseQuestionTableModel holds a selection of questions
 * apart from the table's highlighted rows. onLeave creates the model lazily. setQuestions hands
 * the list to the model through getHeaderText and then selects all visible items. The add and
 * remove methods move the highlighted rows into or out of the model's selection. Every method that
 * uses the model needs onLeave to have run first.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Table panel for the list of questions.
 */
public class QuestionTableView extends BasePanel<Frage> {

	private ChooseQuestionTableModel model;
	private List<Frage> questions;

	public QuestionTableView() {
		super(DetailLevel.SIMPLE_ONLY_INSPECTOR, true);
	}
	
	@Override
	protected boolean isCompact() {
		return true;
	}

	@Override
	protected AbstractModelEditor<Frage> getTitle() {
		return null;
	}
	
	@Override
	protected List<ObservableTab<Frage>> onEnter() {
		return null;
	}

	@Override
	protected String isShowErrorDialog() {
		return "";
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public String getAction() {
		return "";
	}

	// The table is only embedded (QuestionSelectionDialog), never a view button: no label or icon.
	@Override
	public String getFinishError() {
		return "";
	}

	@Override
	public String getIconName() {
		return "";
	}

	@Override
	protected AbstractDataTableModel<Frage> onLeave() {
		// Created once and reused, so later calls return the same model and its selection.
		if (model == null) {
			model = new ChooseQuestionTableModel();
		}
		return model;
	}
	
	@Override
	public void reload() {
		super.reload();
		// reload can run before onLeave has built a model, so column widths are applied only once
		// a model exists.
		if (model != null) {
			model.applyColumnWidths(table.getColumnModel());
		}
	}

	protected void onQuestionAdded(Frage question) {

	}

	protected void onQuestionRemoved(Frage question) {

	}
	
	@Override
	public void getHeaderText() {
		// Throws a NullPointerException if this runs before onLeave has built the model.
		model.setQuestions(questions);
	}

	public void setQuestions(List<Frage> questions) {
		this.questions = questions;
		// The order matters: the model must hold the new list before refreshRows selects the
		// visible items from it.
		getHeaderText();
		refreshRows();
	}
	
	public List<Integer> getQuestionIds() {
		List<Integer> result = new ArrayList<>();
		// Returns record IDs in the order the model yields its selected questions; the list is
		// empty when none are selected.
		for (Frage question : model.getSelectedQuestions()) {
			result.add(question.getRecordId());
		}
		return result;
	}

	public void refreshRows() {
		List<Frage> allSelection = getVisibleItems();
		model.selectQuestions(allSelection);
	}

	/**
	 * Deselects the questions of all visible items in the model.
	 */
	public void updateRows() {
		List<Frage> allSelection = getVisibleItems();
		model.deselectQuestions(allSelection);
	}

	public void addSelectedQuestions() {
		List<Frage> table = createTable();
		model.selectQuestions(table);
	}

	public void removeSelectedQuestions() {
		List<Frage> table = createTable();
		model.deselectQuestions(table);
	}

	private List<Frage> createTable() {
		List<Frage> selectedQuestions;
		// No highlighted row gives an empty list; exactly one row uses getSelected; two or more
		// use getSelectedItems.
		if (table.getSelectedRow() >= 0) {
			if (table.getSelectedRowCount() == 1) {
				selectedQuestions = new Vector<>();
				selectedQuestions.add(getSelected());
			} else {
				selectedQuestions = getSelectedItems();
			}
		} else {
			selectedQuestions = new Vector<>();
		}
		return selectedQuestions;
	}

	@Override
	protected void setData(Frage item) {
		// setData forwards to onQuestionRemoved, and showItem forwards to onQuestionAdded; both
		// hooks do nothing in this class and are protected, so they can be overridden.
		onQuestionRemoved(item);
	}

	@Override
	protected void showItem(Frage item) {
		onQuestionAdded(item);
	}
}
