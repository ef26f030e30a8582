/*
 * OGNL exception with a German message, either for an unknown question code plan or for an answer
 * code plan not valid for its question. The first form adds a media hint when QuestionnaireChannel
 * is available.
 */
package SourceFile;

import ognl.OgnlException;

public class CodePlanException extends OgnlException {
	public CodePlanException(String questionCodePlan) {
		super("Der Frage-Codeplan \"" + questionCodePlan + "\" wurde nicht gefunden" +
				(QuestionnaireChannel.isAvailable() ? " (oder ist nicht in allen benötigten Medien verfügbar)." : "."));
	}

	public CodePlanException(String questionCodePlan, String answerCodePlan) {
		super("Der Antwort-Codeplan \"" + answerCodePlan + "\" ist für die Frage mit Codeplan \"" + questionCodePlan + "\" ungültig.");
	}
}
