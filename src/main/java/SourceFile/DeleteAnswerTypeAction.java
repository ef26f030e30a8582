/*
 * Deletes the answer item's current type after the user confirms, then gives the item whichever
 * type the map yields first. It uses the same map choice and the same two-entry minimum as the
 * editor.
 */
package SourceFile;

import java.util.Map;

class DeleteAnswerTypeAction extends AnswerTypeAction {
	final AnswerTypeEditor answertype;

	DeleteAnswerTypeAction(AnswerTypeEditor answertype) {
		super(answertype);
		this.answertype=answertype;
	}

	@Override
	public void execute() throws DetailedException {

		Map<String, AnswerType> map;
		if (answertype.question.isEnabled()) {
			map = answertype.questionnaire.questionsByKey;
		} else {
			map = answertype.questionnaire.optionsByKey;
		}

		// sicherheit
		if (map.size() < 2) {
			throw new DetailedException(Messages.getString("userqs.answertypeeditor.er.cannotdelete"));
		}

		// Declining the dialog returns without changing the map, the item or the selection.
		if (!SwingHelpers.showConfirmDialog(Messages.getString("userqs.answertypeeditor.confirm.delete.ti"), Messages.getString("userqs.answertypeeditor.confirm.delete"))) {
			return;
		}

		// swap selection
		answertype.typeList.selectType(answertype.question.getValue());

		// das dings loeschen
		removeReplaced(map);

		// take any in replacement
		AnswerType newType = map.get(map.keySet().iterator().next());
		answertype.question.setValue(newType);

		answertype.typeList.refreshType(newType);

	}

	@Override
	public String getName() {
		return Messages.getString("userqs.answertypeeditor.delete.ti");
	}
}
