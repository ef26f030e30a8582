/*
 * Changes the answer item's current type in place. It checks the name and the area, sets size and
 * custom-prefixed text from the form, and re-keys questionsByKey from the old name to the new one.
 */
package SourceFile;

class EditAnswerTypeAction extends AnswerTypeAction {
	final AnswerTypeEditor answertype;

	EditAnswerTypeAction(AnswerTypeEditor answertype) {
		super(answertype);
		this.answertype=answertype;
	}

	@Override
	public void execute() throws DetailedException {




		String text = answertype.nameField.getText();
		// Both checks run before any change, so a failure leaves the type and the map as they
		// were.
		checkName(text);
		answertype.validatePosition();
		AnswerType value = answertype.question.getValue();
		value.setWidth(answertype.widthSpinner.getDouble());
		value.setHeight(answertype.heightSpinner.getDouble());
		value.setText(AnswerType.toCustomValue(text));

		answertype.question.setValue(value);


		// Removal uses the old name and insertion the new text, so a rename leaves a single entry.
		answertype.questionnaire.questionsByKey.remove(AnswerType.toCustomValue(answertype.currentName));
		answertype.questionnaire.questionsByKey.put(value.getText(), value);


		answertype.typeList.selectType(value);
		answertype.typeList.refreshType(value);

	}

	@Override
	public String getName() {
		return Messages.getString("userqs.answertypeeditor.edit.ti");
	}
}
