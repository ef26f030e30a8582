package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * Check whether a number is in range or whether it is a token for missing values.
 *
 */
class ValidNumberRangeCheck extends CollectionPredicate<String> {
	final Frage question;

	ValidNumberRangeCheck(NumberQuestionStatistics numberQuestionStatistics, Frage question) {
		this.question = question;
	}

	@Override
	public boolean isOutOfRange(String text) {
		int number = Integer.parseInt(text);
		// Missing-value codes pass even outside the bounds. Bounds are inclusive: with min 1 and
		// max 5, 5 passes, while 0 and 6 fail.
		if (!MissingValueCodes.isMissingValue(number) && (number < question.getMinValue() || number > question.getMaxValue())) {
			return true;
		} else {
			return false;
		}
	}
}
