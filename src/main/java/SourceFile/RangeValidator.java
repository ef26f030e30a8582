/*
 * Marks a parsed answer as out of range when it lies outside the question's min and max. The
 * literal -99 always passes, and non-numeric text throws.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

class RangeValidator extends CollectionPredicate<String> {
	final Frage question;

	RangeValidator(NumberQuestionStatistics numberQuestionStatistics, Frage question) {
		this.question = question;
	}

	@Override
	public boolean isOutOfRange(String text) {
		int number = Integer.parseInt(text);
		if (number != -99 && (number < question.getMinValue() || number > question.getMaxValue())) {
			return true;
		} else {
			return false;
		}
	}
}
