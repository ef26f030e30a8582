/*
 * Changes the checkbox selection mode of the question held in value. For a question in a
 * battery-layout block it gathers every child question that is a multiple-choice item; otherwise
 * it takes just that question. The list is handed to AnswerDao.changeSelectionMode with this
 * action. check never rejects a question, because getNotApplicableReason returns null.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

class CheckboxModeAction extends ParameterizedAction {
	@Override
	public void execute() {
		List<Frage> questions = new ArrayList<>();

		if (((Frage) value).getQuestionBlock().hasBatteryLayout()) {
			for (QuestionBlockChild child : ((Frage) value).getQuestionBlock().getChildren()) {
				Frage question = child.getQuestion();

				if (question != null && question.isMcChoice()) {
					questions.add(question);
				}
			}
		} else {
			questions.add((Frage) value);
		}

		AnswerDao.changeSelectionMode(questions, this);
	}

	@Override
	public String getName() {
		return "Ankreuzmodus für Frage ändern";
	}

	public String getNotApplicableReason(Frage question) {
		return null;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String check(Object val) {
		return getNotApplicableReason((Frage) val);
	}
	
	
}
