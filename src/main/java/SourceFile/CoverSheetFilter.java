/*
 * Matches a course whose external result is the cover-sheet type, checked first in the canonical
 * language and then in the default language.
 */
package SourceFile;

import de.talvano.common.Language;

class CoverSheetFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(Course veranstaltung) {
		QuestionnaireMode result = veranstaltung.getExtResult(Language.CANONICAL_LANGUAGE);
		if (result == QuestionnaireMode.TYPE_COVER_SHEET)
			return true;
		result = veranstaltung.getExtResult(Language.getDefaultLanguage());
		if (result == QuestionnaireMode.TYPE_COVER_SHEET)
			return true;
		return false;
	}
}
