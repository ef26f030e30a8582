package SourceFile;

import de.talvano.common.Language;

import java.util.Map;

/**
 * Checks texts for variable errors reported by {@link TextPreview}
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
		// The texts of the heading language serve as reference for resolving variables in the
		// preview.
		Map<Language, ElementText> originals = ((QuestionBlock2) owner.item).getTexts(((QuestionBlock2) owner.item).getHeadingLanguage());
		
		TextPreview preview = new TextPreview(heading, originals);
		String error = preview.hasWarnOrError();
		if (error != null) {
			return language.getDisplayName() + ": " + error;
		}
		return null;
	}

}
