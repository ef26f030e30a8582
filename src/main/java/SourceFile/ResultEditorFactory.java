/*
 * Static factory for the paper settings editor of one questionnaire kind. Both methods build a new
 * PaperSettingsEditor, and the second returns it typed as an ActionDialog for use as a button
 * action.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

/**
 * Creates the windows in which the paper questionnaire settings of one kind are edited.
 */
public final class ResultEditorFactory {

	/**
	 * Private, so only the static methods are used.
	 */
	private ResultEditorFactory() {
	}

	/**
	 * @param kind the kind of questionnaire whose settings are edited
	 * @param listener told after the settings were saved; may be null
	 */
	public static PaperSettingsEditor create(QuestionnaireKind kind, SubmitListener3 listener) {
		return new PaperSettingsEditor(kind, listener);
	}

	/**
	 * Returns the editing window as an action for a button; see {@link #create}.
	 */
	public static ActionDialog createEditAction(QuestionnaireKind kind, SubmitListener3 listener) {
		return create(kind, listener);
	}
}
