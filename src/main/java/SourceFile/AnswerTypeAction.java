/*
 * Builds an answer type from the editor's name field and width/height spinners, checks the name,
 * and stores it in one of the questionnaire's two maps. Which map is used depends on whether the
 * editor's answer item is enabled: questions use questionsByKey, otherwise optionsByKey. Outside
 * edit mode the new type also becomes the answer item's value. When the action finishes, the
 * highlight's selection is copied back to typeList and typeList is queued to run. Subclasses call
 * checkName and removeReplaced to reuse the same map choice and name rules.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.util.Map;

class AnswerTypeAction extends ActionTask {

	final AnswerTypeEditor answertype;

	public AnswerTypeAction(AnswerTypeEditor answertype) {
		super();
		this.answertype=answertype;
		// Runs after the action completes, so typeList sees the selection as it was left in the
		// preview.
		setFinishedListener(() -> {
			answertype.typeList.setSelection(answertype.highlight.getSelection());
			ActionRunner.enqueueAction(answertype.typeList);
		});
	}

	@Override
	public void execute() throws DetailedException {
		createAnswerType();
	}

	protected AnswerType createAnswerType() throws DetailedException {

		Map<String, AnswerType> map;
		if (answertype.question.isEnabled()) {
			map = answertype.questionnaire.questionsByKey;
		} else {
			map = answertype.questionnaire.optionsByKey;
		}
		String text = answertype.nameField.getText();
		AnswerType type = new AnswerType(text, answertype.widthSpinner.getDouble(), answertype.heightSpinner.getDouble());
		// The type is built before validation, but a rejected name throws before map.put, so
		// nothing is stored.
		validateName(map, text);

		map.put(text, type);

		// In edit mode the item keeps its current value; only new types are assigned here.
		if (answertype.mode != AnswerTypeMode.EDIT_ANSWER_TYPE) {
			answertype.question.setValue(type);
		}
		return type;

	}

	protected void removeReplaced(Map<String, AnswerType> map) {
		// Only edit mode removes anything; the entry removed is keyed by the current value's text,
		// not by the name field.
		if (answertype.mode != AnswerTypeMode.EDIT_ANSWER_TYPE) {
			return;
		}
		if (answertype.question.getValue() != null) {
			AnswerType replaced = answertype.question.getValue();
			map.remove(replaced.getText());
		}
	}

	void checkName(String text) throws DetailedException {
		Map<String, AnswerType> map;
		if (answertype.question.isEnabled()) {
			map = answertype.questionnaire.questionsByKey;
		} else {
			map = answertype.questionnaire.optionsByKey;
		}
		validateName(map, text);
	}

	private void validateName(Map<String, AnswerType> map, String text) throws DetailedException {
		// Checks run in order (empty, duplicate, illegal character), and the first failure is the
		// one reported.
		if (Stuff.isEmpty(text)) {
			throw new DetailedException(Messages.getString("userqs.answertypeeditor.er.nameempty"));
		}
		// A name clashes if it is a key as typed or with "CUSTOM:" in front. In edit mode, keeping
		// currentName is allowed, so re-saving "abc" while editing "abc" passes even though
		// "CUSTOM:abc" exists.
		if ((nameExists(map, text) || isBuiltinDuplicate(map, text)) && (answertype.mode != AnswerTypeMode.EDIT_ANSWER_TYPE || !text.equals(answertype.currentName))) {
			throw new DetailedException(Messages.getString("userqs.answertypeeditor.er.namealreadyexists"));
		}
		if (answertype.hasIllegalChar(text)) {
			throw new DetailedException(Messages.getString("userqs.answertypeeditor.er.charnotallowed"));
		}
	}

	private boolean isBuiltinDuplicate(Map<String, AnswerType> map, String text) {
		// Only matters when the map holds the "BUILTIN:" key and the name equals the custom
		// prefix.
		return map.containsKey("BUILTIN:") && text.equals(AnswerType.getCustomPrefix());

	}

	private boolean nameExists(Map<String, AnswerType> map, String text) {
		return map.containsKey("CUSTOM:" + text) || map.containsKey(text);
	}

	@Override
	public String getName() {
		return Messages.getString("userqs.answertypeeditor.new.ti");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
