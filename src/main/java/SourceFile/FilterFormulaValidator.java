/*
 * Validates a filter formula against the code plans in use and allows the reserved SUMNUMQ.
 * evaluate refuses any warn() or error() call, runs evaluateExpression, then requires a Boolean
 * OGNL value. formatError adds a code-plan hint when the cause is a CodePlanException.
 */
package SourceFile;

import de.talvano.zensus.model.ZensusOgnlContext;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NonNls;

public class FilterFormulaValidator extends CodePlanExpression {
	private static final Logger LOG = Logger.getLogger(FilterFormulaValidator.class.getName());
	private final boolean hasWarnOrError;

	public FilterFormulaValidator(String expression, Map<String, List<String>> codePlansInUse) {
		super(expression, codePlansInUse, List.of(ReservedValue.SUMNUMQ));
		// The expression is scanned once here, so the check in evaluate reflects the expression
		// given at construction.
		hasWarnOrError = containsWarnOrErrorCall(expression);
	}

	@NonNls
	@Override
	String formatError(Throwable error) {
		return "Die Filterformel ist fehlerhaft.\n\n" + error.getLocalizedMessage() + causeHint(error);
	}

	@NonNls
	private String causeHint(Throwable cause) {
		if (cause instanceof CodePlanException) {
			return "\nStellen Sie sicher, dass der angegebene Codeplan im Fragenkatalog " +
					(QuestionnaireChannel.isAvailable() ? "(für alle benötigten Medien) " : "") +
					"enthalten ist, und die dazu gehörige Frage vor dem zu filternden Block ist.";
		}
		return "";
	}

	@SneakyThrows
	@Override
	void evaluate(String expression, ZensusOgnlContext context) {
		if (hasWarnOrError) {
			throw new OgnlException("Eine Filterformel darf die Funktionen warn() und error() nicht verwenden.");
		} else {
			try {
				evaluateExpression(context);

				// A non-Boolean result such as a number fails. An ArithmeticException, for example
				// from division by zero, is swallowed, so such a formula passes.
				Object result = Ognl.getValue(expression, context);
				if (!(result instanceof Boolean)) {
					throw new OgnlException("Eine Filterformel muss einen booleschen Wert ergeben.");
				}
			} catch (ArithmeticException e) {
				// arithmetische Fehler werden ignoriert
			} catch (NullPointerException | ClassCastException e) {
				// Null and cast errors are logged with their stack trace, then rethrown as an
				// OgnlException with a generic message.
				LOG.log(Level.SEVERE, "Der Ausdruck konnte nicht ausgewertet werden.", e);
				throw new OgnlException("Der Ausdruck konnte nicht ausgewertet werden.");
			} catch (NumberFormatException e) {
				LOG.log(Level.SEVERE, "Der gefundene Ausdruck ist kein Zahlenwert.", e);
				throw new OgnlException(e.getLocalizedMessage() + "\nDer gefundene Ausdruck ist kein Zahlenwert.");
			}
		}
	}

}
