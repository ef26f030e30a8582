/*
 * Builds the short question label used in confirmation messages; anything that is not a Frage
 * gives an empty string. Blank text becomes a placeholder, and the result is shortened to 40
 * characters and quoted. Example: a plain question Wie alt? gives Frage "Wie alt?".
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

class QuestionLabelFormatter implements Formatter {

	@Override
	public String format(Object object) {
		if (!(object instanceof Frage)) {
			return "";
		}
		Frage question = (Frage) object;
		String result = null;
		String prefix;
		String emptyHeadingPlaceholder;
		QuestionBlock3 block = question.getQuestionBlock();
		if (block.hasBatteryLayout()) {
			prefix = "Fragenbatterie ";
			emptyHeadingPlaceholder = "<keine Überschrift>";
			// For a battery, the label is the first sub heading found before any multiple-choice
			// item; reaching such an item first, or finding no heading, falls back to the block
			// name.
			for (QuestionBlockChild child : block.getChildren()) {
				Frage q = child.getQuestion();
				if (q == null) {
					continue;
				}
				if (q.isSubHeading()) {
					result = q.getLabel(Language.CANONICAL_LANGUAGE);
					break;
				}
				if (q.isMcChoice()) {
					break;
				}
			}
			if (result == null) {
				result = block.getName11();
			}
		}
		else {
			prefix = "Frage ";
			emptyHeadingPlaceholder = "<kein Fragetext>";
			result = question.getLabel(Language.CANONICAL_LANGUAGE);
		}
		return prefix + "\"" + Stuff.abbreviate(Stuff.defaultIfBlank(result, emptyHeadingPlaceholder), 40) + "\"";
	}

}
