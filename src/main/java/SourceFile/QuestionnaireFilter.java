/*
 * Combines per-question answer selections into a respondent filter. Questions are added in order
 * up to maxQuestions, and each gets a QuestionSelection built from the data source; matches then
 * requires a respondent to satisfy every question for a given group. Mutators throw while the
 * filter is not editable, and changes are announced to the registered listeners.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionnaireFilter implements Cloneable {

	private final Set<QuestionnaireFilterListener> listeners = new HashSet<QuestionnaireFilterListener>();

	/**
	 * Always holds exactly the questions in the questions list, whose insertion order decides
	 * which question removeLastQuestion drops.
	 */
	private final Map<Question2, QuestionSelection> selectionsByQuestion = new HashMap<Question2, QuestionSelection>();

	private final LinkedList<Question2> questions = new LinkedList<Question2>();

	private GroupingType groupingType;

	private int groupSize;

	private int maxQuestions;

	private QuestionType4[] columnTypes;
	private String label;
	private boolean editable = true;
	private Questionnaire2 dataSource;
	/**
	 * Listeners to unregister once the next removeQuestion has notified everyone.
	 */
	private Set<QuestionnaireFilterListener> pendingListeners = new HashSet<>();

	/**
	 * Filter with flexible groups for a single question and a group size of 7.
	 */
	public QuestionnaireFilter(Questionnaire2 dataSource) {
		this(GroupingType.GROUPS_FLEXIBLE, 1, dataSource);
		// Overrides the value that the delegated constructor took from GROUPS_FLEXIBLE, whose
		// getValue is -23.
		groupSize = 7;
	}

	public QuestionnaireFilter(GroupingType groupingType, int maxQuestions, Questionnaire2 dataSource) {
		this.groupingType = groupingType;
		this.maxQuestions = maxQuestions;
		this.dataSource = dataSource;
		this.groupSize = groupingType.getValue();
	}

	public void addQuestion(Question2 question) {
		if (!editable) {
			throw new IllegalStateException("filter is not editable");
		}
		// Duplicates and questions beyond maxQuestions are rejected with only a stderr message: no
		// selection is created and no listener is told.
		if (getQuestionCount() < maxQuestions && !questions.contains(question)) {
			QuestionSelection selection = new QuestionSelection(question, groupingType, this, dataSource);
			selectionsByQuestion.put(question, selection);
			questions.add(question);
		} else {
			System.err.println("too many questions or question already there");
			return;
		}
		// Iterates over a copy, so a listener may add or remove listeners from inside
		// onQuestionAdded.
		for (QuestionnaireFilterListener listener : new ArrayList<>(listeners)) {
			listener.onQuestionAdded(this, question);
		}
	}

	private void removeQuestion(Question2 question) {
		if (!editable) {
			throw new IllegalStateException("filter is not editable");
		}
		selectionsByQuestion.remove(question);
		questions.remove(question);
		for (QuestionnaireFilterListener listener : listeners) {
			listener.onQuestionRemoved(this, question);
		}
		// Runs after the notifications, so pending listeners that are still registered see this
		// removal before they are dropped.
		for (QuestionnaireFilterListener listener : pendingListeners) {
			removeListener(listener);
		}
		pendingListeners.clear();
	}

	/**
	 * The question must already have been added; otherwise the map lookup yields null and the call
	 * fails.
	 */
	public List<boolean[]> getGroupSelections(Question2 question) {
		return selectionsByQuestion.get(question).getSelections();
	}

	public void setGroupSelections(Question2 question, List<boolean[]> selections) {
		if (!editable) {
			throw new IllegalStateException("filter is not editable");
		}
		selectionsByQuestion.get(question).setSelections(selections);
	}

	public boolean[] getGroupSelection(Question2 question, int group) {
		return selectionsByQuestion.get(question).getSelection(group);
	}

	public void setGroupSelection(Question2 question, boolean[] selection, int group) {
		if (!editable) {
			throw new IllegalStateException("filter is not editable");
		}
		selectionsByQuestion.get(question).setSelection(selection, group);
	}

	public void addListener(QuestionnaireFilterListener listener) {
		listeners.add(listener);
	}

	public void removeListener(QuestionnaireFilterListener listener) {
		listeners.remove(listener);
	}

	public GroupingType getGroupingType() {
		return groupingType;
	}

	public int getMaxQuestions() {
		return maxQuestions;
	}

	public int getQuestionCount() {
		return questions.size();
	}

	public Iterator<Question2> questionIterator() {
		return questions.iterator();
	}

	public boolean containsQuestion(Question2 question) {
		return selectionsByQuestion.containsKey(question);
	}

	@Override
	public Object clone() {
		QuestionnaireFilter filter = new QuestionnaireFilter(groupingType, maxQuestions, dataSource);
		// Copied explicitly because the constructor resets groupSize from the grouping type, which
		// would lose the default of 7.
		filter.groupSize = groupSize;
		for (Question2 q : questions) {
			// addQuestion rebuilds each selection from the data source. The loop then copies group
			// arrays by reference, but only for positive type values, so CORRELATION and
			// GROUPS_FLEXIBLE copies keep their recomputed selections. Listeners are not copied,
			// and the copy starts editable.
			filter.addQuestion(q);
			for (int g = 0; g < groupingType.getValue(); g++) {
				filter.setGroupSelection(q, getGroupSelection(q, g), g);
			}
		}
		return filter;
	}

	void notifyUpdated(Question2 question) {
		for (QuestionnaireFilterListener listener : listeners) {
			listener.onQuestionUpdated(this, question);
		}
	}

	/**
	 * Every question must match the same group index; a filter with no questions matches everyone.
	 */
	public boolean matches(AnswerStore evaluator, int group) {
		for (Question2 q : questions) {
			if (!selectionsByQuestion.get(q).matches(evaluator, group)) {
				return false;
			}
		}
		return true;
	}

	public void setLayout(QuestionType4[] columnTypes, String label) {
		if (!editable) {
			throw new IllegalStateException("filter is not editable");
		}
		this.columnTypes = columnTypes;
		this.label = label;
	}

	public QuestionType4[] getColumnTypes() {
		return columnTypes;
	}

	public String getLabel() {
		return label;
	}

	public void removeLastQuestion() {
		if (!editable) {
			throw new IllegalStateException("filter is not editable");
		}
		// getLast throws NoSuchElementException when the filter holds no question.
		removeQuestion(questions.getLast());
	}

	public void setEditable(boolean editable) {
		boolean wasEditable = this.editable;
		this.editable = editable;
		// Listeners hear only real changes; setting the same value again is silent.
		if (wasEditable != editable) {
			for (QuestionnaireFilterListener listener : listeners) {
				listener.onEditableChanged(this, editable);
			}
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void setIncluded(Question2 question2, boolean b) {
		if (!editable) {
			throw new IllegalStateException("filter is not editable");
		}
		selectionsByQuestion.get(question2).setIncluded(b);
	}

	public int getGroupSize() {
		return this.groupSize;
	}

	public void addPendingListener(QuestionnaireFilterListener listener) {
		pendingListeners.add(listener);
	}
}
