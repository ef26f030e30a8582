package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

/**
 * Checks whether the heading of a repeated teacher block contains a placeholder for the name of the teacher
 *
 */
class TeacherNameChecker extends HeadingChecker {

	TeacherNameChecker(QuestionBlockPanel owner) {
		super(owner);
	}

	@Override
	boolean isApplicable() {
		// Only unfiltered DOZENT blocks repeat per teacher and need the name placeholder.
		return ((QuestionBlock2) owner.item).getNodeType() == RepeatScope.DOZENT && !((QuestionBlock2) owner.item).isFiltered();
	}

	@Override
	String check(Language language, String heading) {
		// Empty headings produce no hint; only a non-empty heading without variables does.
		if (!Stuff.isEmpty(heading)) {
			if (!QuestionBlockEditor2.hasVariables(heading)) {
				return String.format("%s: Bei wiederholenden Blöcken muss der Name der Lehrperson in der Überschrift stehen.\n"
						+ "Setzen Sie z.B. $$%s$$ für den Nachnamen ein.", 
						language.getDisplayName(), "nachname");
			}
		}
		return null;
	}
}
