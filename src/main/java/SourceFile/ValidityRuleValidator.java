/*
 * Checks validity rules and also evaluates them. The static evaluate strips comments and runs the
 * rule in a fresh context with OK preset to true and SUMNUMQ set to numq. It returns that context
 * carrying the Boolean result; without a source, the context is marked as a dry run.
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
import org.jetbrains.annotations.Nullable;

/**
 * Ausdruck für eine Gültigkeitsregel, der einen {@link Boolean}-Wert liefern muss.
 * <p>
 * Verwendet der Ausdruck {@code warn()} und/oder {@code error()}, muss er auch die Variable
 * {@link ReservedValue#OK} enthalten.
 */
public class ValidityRuleValidator extends CodePlanExpression {
	private static final Logger LOG = Logger.getLogger(ValidityRuleValidator.class.getName());
	private final boolean hasWarnOrError;
	private final boolean requiresOk;

	public ValidityRuleValidator(String expression, Map<String, List<String>> codePlansInUse) {
		super(expression, codePlansInUse, List.of());
		hasWarnOrError = containsWarnOrErrorCall(expression);
		// requiresOk is true when isUnreferenced reports OK as unused. evaluate then rejects a
		// rule that calls warn() or error(), matching the rule's message.
		requiresOk = isUnreferenced(expression, ReservedValue.OK);
	}

	public static ZensusOgnlContext evaluate(String expression, int numq, @Nullable QuestionnaireModel source) throws OgnlException {
		String clean = stripComments(expression);
		ZensusOgnlContext context = new ZensusOgnlContext();
		if (source == null) {
			context.setDryRun();
		} else {
			context.setSource(source);
		}
		// OK starts true, so a rule that only reads it, such as "OK", evaluates to true.
		context.putValue(ReservedValue.OK, true); // Annahme erst einmal ok
		context.putValue(ReservedValue.SUMNUMQ, numq);

		Object result = Ognl.getValue(clean, context);
		// A Boolean result is stored in the context, which is returned to the caller. Any other
		// type, such as a number, throws OgnlException.
		if (result instanceof Boolean validationSuccessful) {
			context.setResult(validationSuccessful);
			return context;
		} else {
			throw new OgnlException("Das Ergebnis des Ausdrucks muss ein boolescher Wert sein.");
		}
	}

	@NonNls
	@Override
	String formatError(Throwable e) {
		return "Die Gültigkeitsregel ist fehlerhaft.\n" + e.getLocalizedMessage() + causeHint(e);
	}

	@NonNls
	private String causeHint(Throwable cause) {
		if (cause instanceof CodePlanException) {
			return "\nStellen Sie sicher, dass der angegebene Codeplan im Block " +
					(QuestionnaireChannel.isAvailable() ? "(für alle benötigten Medien) " : "") +
					"enthalten ist, für den Sie die Gültigkeitsbedingung festlegen wollen.";
		}
		return "";
	}

	@SneakyThrows
	@Override
	void evaluate(String expression, ZensusOgnlContext context) {
		// warn() or error() without OK fails before evaluation. Otherwise the rule runs through
		// evaluateExpression and Ognl.getValue and must yield a Boolean.
		if (hasWarnOrError && requiresOk) {
			throw new OgnlException("Ein Ausdruck mit warn() und/oder error() muss auch OK enthalten.");
		} else {
			try {
				evaluateExpression(context);

				Object result = Ognl.getValue(expression, context);
				if (!(result instanceof Boolean)) {
					throw new OgnlException("Der Ausdruck muss einen booleschen Wert ergeben.");
				}
			} catch (ArithmeticException e) {
				// arithmetische Fehler werden ignoriert
			} catch (NullPointerException | ClassCastException e) {
				// Null and cast errors are logged at SEVERE and replaced by a generic
				// OgnlException. Arithmetic errors pass silently, and number-format errors carry
				// the original message forward.
				LOG.log(Level.SEVERE, "Der Ausdruck konnte nicht ausgewertet werden.", e);
				throw new OgnlException("Der Ausdruck konnte nicht ausgewertet werden.");
			} catch (NumberFormatException e) {
				LOG.log(Level.SEVERE, "Der gefundene Ausdruck ist kein Zahlenwert.", e);
				throw new OgnlException(e.getLocalizedMessage() + "\nDer gefundene Ausdruck ist kein Zahlenwert.");
			}
		}
	}

}
