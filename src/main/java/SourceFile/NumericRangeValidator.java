package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * Matches a vote entry that is missing or lies outside the question's inclusive min..max range.
 */
class NumericRangeValidator extends CollectionPredicate<String> {
	final Frage question;

	NumericRangeValidator(BaseEvalData outer, Frage question) {
		this.question = question;
	}

	@Override
	public boolean matches(String voteEntry) {
		if (BaseEvalData.NON_NUMERIC.isMissingValue(voteEntry)) {
			return true;
		}

		// Any entry that is not a missing value must parse as an int, or this throws
		// NumberFormatException.
		int numericValue = Integer.parseInt(voteEntry);
		return numericValue < question.getMinValue() || numericValue > question.getMaxValue();
	}
}
