/*
 * Table model for picking questions: rows come from setQuestions, the five column objects read
 * them through getQuestionAt, and the select column edits the shared selected set.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ChooseQuestionTableModel extends AbstractDataTableModel {
	
	/**
	 * The selection is kept across setQuestions, so questions chosen earlier stay selected if they
	 * reappear.
	 */
	final HashSet<Frage> selected = new HashSet<>();
	private final List<Frage> questions = new ArrayList<>();
	private int count;
	
	public void setQuestions(Collection<Frage> questions) {
		this.questions.clear();
		this.questions.addAll(questions);
		// The row count is cached here and changes only when the list is replaced.
		this.count = this.questions.size();
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		// New column objects are created on every call.
		ArrayList<TableColumn2<?>> result = new ArrayList<>();
		result.add(new ChooseQuestionSelectColumn(this));
		result.add(new CatalogueColumn(this));
		result.add(new QuestionTypeColumn2(this));
		result.add(new QuestionTextColumn(this));
		result.add(new CodeplanColumn(this));
		TableColumn2<?>[] r2 = new TableColumn2[0];
		return result.toArray(r2);
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelChooseQuestion";
	}

	public Frage getQuestion(int row) {
		return questions.get(row);
	}

	@Override
	public int getRowCount() {
		return count;
	}

	protected Frage getQuestionAt(int row) {
		return getQuestion(row);
	}

	/**
	 * Returns selected questions in row order and leaves out selected ones not in the current
	 * list; with selection A and C and rows C, B the result is C.
	 */
	public ArrayList<Frage> getSelectedQuestions() {
		ArrayList<Frage> result = new ArrayList<>();
		int count = getRowCount();
		for(int i=0; i<count; i++) {
			Frage q = getQuestionAt(i);
			if(selected.contains(q)) {
				result.add(q);
			}
		}
		return result;
	}

	/**
	 * Adds the given questions to the selection.
	 */
	public void selectQuestions(List<Frage> items) {
		selected.addAll(items);
	}

	public void deselectQuestions(List<Frage> items) {
		for(Frage item: items) {
			selected.remove(item);
		}
	}

	@Override
	public Object getRowObject(int row) {
		return getQuestion(row);
	}

}
