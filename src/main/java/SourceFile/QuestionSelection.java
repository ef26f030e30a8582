/*
 * Holds, for one question inside a QuestionnaireFilter, one boolean array per group that marks
 * which answer positions belong to that group, and tests a respondent's stored answers against a
 * group. The constructor derives the initial groups from the grouping type. Every setter reports
 * the change back to the owning filter through notifyUpdated, which passes it on to the filter's
 * listeners.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class QuestionSelection {
	private Question2 question;
	private List<boolean[]> selections;
	private QuestionnaireFilter owner;
	/**
	 * Only read for questions that reach the multi-answer branch of matches, where it switches
	 * between requiring all selected answers and accepting any one of them.
	 */
	private boolean included = true;

	public QuestionSelection(Question2 question, GroupingType type, QuestionnaireFilter owner,
                             Questionnaire2 dataSource) {
		this.question = question;
		this.owner = owner;
		selections = new ArrayList<boolean[]>();
		// Flexible grouping makes one group per answer that received any answers, each group
		// marking only that answer; for example, counts [3,0,5] give the groups [true,false,false]
		// and [false,false,true].
		if (type == GroupingType.GROUPS_FLEXIBLE) {
			List<Integer> distribution = dataSource.getEvaluator().countAnswers(question, false);
			for (int i = 0; i < question.getAnswerCount(); i++) {
				boolean[] sel = new boolean[question.getAnswerCount()];
				boolean hasValues = distribution.get(i) > 0;
				sel[i] = hasValues;
				if (hasValues) {
					selections.add(sel);
				}
				
			}
		} else  if (type != GroupingType.CORRELATION) {
			for (int i = 0; i < type.getValue(); i++) {
				selections.add(new boolean[question.getAnswerCount()]);
			}
			SelectionUtils.fillSelection(selections, question, dataSource);
		}
	}

	List<boolean[]> getSelections() {
		return selections;
	}

	void setSelections(List<boolean[]> selections) {
		this.selections = selections;
		owner.notifyUpdated(question);
	}

	boolean[] getSelection(int group) {
		return selections.get(group);
	}

	void setSelection(boolean[] sel, int group) {
		selections.set(group, sel);
		owner.notifyUpdated(question);
	}

	void setIncluded(boolean included) {
		this.included = included;
		owner.notifyUpdated(question);
	}

	boolean matches(AnswerStore store, int group) {
		if (question.isNumeric()) {
			Integer answer = store.getSingleAnswer(question);
			if (!ResultAggregator.isValidAnswer(answer)) {
				return false;
			} else {
				int ix = question.indexOfValue(answer);
				return selections.get(group)[ix];
			}
		} else if (question.isDate()) {
			Integer answerGroup = store.getSingleAnswer(question);
			if (!ResultAggregator.isValidAnswer(answerGroup)) {
				return false;
			} else {
				int ix = question.toDate(answerGroup);
				return selections.get(group)[ix];
			}
		} else if (question.isScaled() || question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION
				|| question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) {
			Integer answer = store.getSingleAnswer(question);
			if (!ResultAggregator.isValidAnswer(answer)) {
				return false;
			} else {
				// Answer codes here are 1-based, so answer 3 checks position 2 of the group array.
				int ix = answer - 1;
				return selections.get(group)[ix];
			}
		} else {
			List<Integer> answers = store.getMultiAnswers(question);
			if (included) {
				// every selected answer must have been given
				boolean[] sel = selections.get(group);
				for (int i = 0; i < sel.length; i++) {
					if (sel[i] && answers.get(i) != 1) {
						return false;
					}
				}
				return true;
			} else {
				// any valid answer that is selected is enough
				for (int i = 0; i < answers.size(); i++) {
					if (ResultAggregator.isValidAnswer(answers.get(i)) && selections.get(group)[i]) {
						return true;
					}
				}
				return false;
			}
		}

	}
}
