/*
 * Allows a new answer type only while questionsByKey holds fewer entries than
 * CalibrationSheetGenerator.gridSpacing; otherwise it returns the localized "too many" message.
 * The objectFields argument is ignored.
 */
package SourceFile;

import java.util.Collection;

class NewAnswerRestriction implements ApplicabilityChecker {
	final AnswerEditor editor;

	NewAnswerRestriction(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> objectFields) {
		if (editor.question.questionsByKey.size() < CalibrationSheetGenerator.gridSpacing) {
			return null;
		}

		return Messages.getString("userqs.answereditor.tb.answertype.new.toomany");
	}
}
