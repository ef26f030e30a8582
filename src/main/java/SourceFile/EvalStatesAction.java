/*
 * Fixed descriptor whose three getters return constant strings; the package-private constructor
 * limits creation to this package.
 */
package SourceFile;

/**
 * Descriptor for "eval_states", the state of every evaluation of the project.
 */
public class EvalStatesAction implements CommandDescriptor {
	EvalStatesAction(){}
	@Override
	public String getName() {
		// Action key sent as the request's "action" field.
		return "eval_states";
	}

	@Override
	public String getTitle() {
		// Title and description are fixed German texts, returned unchanged.
		return "Status der Evaluationen";
	}

	@Override
	public String getDescription() {
		return "Ruft den Status aller Evaluationen des Projektes ab.";
	}
}
