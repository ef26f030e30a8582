/*
 * Reports why a question of the given type cannot be added to the editor's selected block. It
 * checks for a missing selection first, then a type-specific conflict, then the block's general
 * error. The items argument is ignored, and the block's getErrorMessage result is returned
 * unchanged.
 */
package SourceFile;

import java.util.Collection;

class ElementTypeRule implements ReportApplicabilityChecker {

	/**
	 * Erzeugt eine neue ElementTypeRule
	 * 
	 * @param type
	 *            the expected type
	 */
	ElementTypeRule(KlausurView editor, QuestionType2 type) {
		this.editor = editor;
		this.type = type;
	}
	
	/*
	 * @see SourceFile.
	 * ReportApplicabilityChecker#reasonNotApplicableFor(java.util.Collection)
	 */
	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> items) {
		QuestionBlock selectedBlock = editor.getSelectedBlock();
		if (selectedBlock == null) {
			return Messages.getString("generic.er.noelementselected");
		}

		// Only when no type-specific conflict is reported does the check fall through to the
		// generic message.
		String conflictMessage = selectedBlock.getConflictMessage(type);
		if (conflictMessage != null) {
			return conflictMessage;
		}

		// Generic error message
		return selectedBlock.getErrorMessage();
	}

	private QuestionType2 type;
	final KlausurView editor;
}
