/*
 * Checks a formula question's expression by running it through CodePlanExpression with SUMNUMQ as
 * an extra reserved value, and turns failures into a German error message with an optional hint.
 */
package SourceFile;

import de.talvano.zensus.model.ZensusOgnlContext;

import java.util.List;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NonNls;

/**
 * Hilfsfunktionalität für das Testen von Formelfragen auf valide Syntax.
 */
public class FormulaQuestionException extends CodePlanExpression {

	public FormulaQuestionException(String formel, Map<String, List<String>> variableMap) {
		super(formel, variableMap, List.of(ReservedValue.SUMNUMQ));
	}

	@Override
	@NonNls
	String formatError(Throwable ex) {
		return "Die Formel ist fehlerhaft." +
				"\n\n" + ex.getLocalizedMessage() + hintFor(ex);
	}

	@NonNls
	private String hintFor(Throwable ex) {
		if (ex instanceof CodePlanException) {
			// The hint mentions all required media only when QuestionnaireChannel.isAvailable() is
			// true.
			String extraInfo = QuestionnaireChannel.isAvailable()? " (für alle benötigten Medien)" : "";
			return "\nStellen Sie sicher, dass der angegebene Codeplan im Fragenkatalog" + extraInfo + " " +
					"enthalten ist, in dem Sie die Formelfrage anlegen.";
		}
		return "";
	}

	@Override
	void evaluate(String formel, ZensusOgnlContext w) throws OgnlException {
		// evaluateExpression runs before the formula itself; null-pointer and class-cast failures
		// are rethrown as OgnlException so they are reported like other evaluation errors.
		try {
			evaluateExpression(w);
			Ognl.getValue(formel, w);
		} catch (ArithmeticException e) {
			// Division durch 0 zählt nicht als Fehler
		} catch (NullPointerException | ClassCastException e) {
			throw new OgnlException("Der Ausdruck konnte nicht ausgewertet werden.");
		}
	}
}
