/*
 * Marks a parsed answer as out of range when it falls outside the question's min and max and
 * MissingValueCodes does not report it as missing. Non-numeric text throws NumberFormatException.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

class ValidNumberRangeCheckList extends CollectionPredicate<String> {
	final Frage question;

	ValidNumberRangeCheckList(NumberQuestionStatistics numberQuestionStatistics, Frage question) {
		this.question = question;
	}

	@Override
	public boolean isOutOfRange(String text) {
		int number = Integer.parseInt(text);
		if (!MissingValueCodes.isMissingValue(number) && (number < question.getMinValue() || number > question.getMaxValue())) {
			return true;
		} else {
			return false;
		}
	}
}
