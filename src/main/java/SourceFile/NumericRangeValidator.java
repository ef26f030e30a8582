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

		// Only digit strings reach here; one beyond the long range is out of range.
		long numericValue;
		try {
			numericValue = Long.parseLong(voteEntry);
		} catch (NumberFormatException e) {
			return true;
		}
		return numericValue < question.getMinValue() || numericValue > question.getMaxValue();
	}
}
