package SourceFile;

import de.talvano.common.Language;

/**
 * Checks the validity rules of a block for errors reported by {@link ValidityRuleValidator}
 *
 */
class VariableHeadingChecker extends HeadingChecker {

	VariableHeadingChecker(QuestionBlockPanel owner) {
		super(owner);
	}

	@Override
	boolean isApplicable() {
		return true;
	}

	@Override
	String check(Language language, String heading) {
		// A missing item yields no hint instead of a cast failure.
		if (owner.item == null) {
			return null;
		}
		// The rule is checked against the code plans of the block's questions in its channels, as
		// the block checks its stored rule (see QuestionBlock2.getHintFor).
		QuestionBlock2 block = (QuestionBlock2) owner.item;
		ValidityRuleValidator validator = new ValidityRuleValidator(heading, block.toValidationMap(block.getFlags()));
		String error = validator.validate();
		if (error != null) {
			return language.getDisplayName() + ": " + error;
		}
		return null;
	}

}
