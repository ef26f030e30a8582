/*
 * Fixed descriptor whose three getters return constant strings; the package-private constructor
 * limits creation to this package.
 */
package SourceFile;

/**
 * Descriptor for "eval_data", the data of one evaluation.
 */
public class EvalDataAction implements CommandDescriptor {
	EvalDataAction(){}
	@Override
	public String getName() {
		// Action key sent as the request's "action" field.
		return "eval_data";
	}

	@Override
	public String getTitle() {
		return "Evaluationsdaten";
	}

	@Override
	public String getDescription() {
		return "Ruft die Daten einer Evaluation ab.";
	}
}
