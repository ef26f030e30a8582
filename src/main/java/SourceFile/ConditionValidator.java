/*
 * Checks only the syntax of a condition. No code plans or constants are passed to the base;
 * evaluate rejects @ and backslash, then parses the expression with OGNL without running it.
 */
package SourceFile;

import de.talvano.zensus.model.ZensusOgnlContext;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import ognl.Ognl;

import org.jetbrains.annotations.NonNls;

public class ConditionValidator extends CodePlanExpression {

	public ConditionValidator(String value) {
		super(value, Map.of(), List.of()); // no codeplans and constants required
	}

	@NonNls
	@Override
	String formatError(Throwable throwable) {
		return "Ungültige Syntax: " + getExpression() + throwable.getMessage();
	}

	@SneakyThrows
	@Override
	void evaluate(String codeplanRemoved, ZensusOgnlContext context) {
		// The passed string and context are ignored and checks run on getExpression(). Parse
		// errors escape unchecked through SneakyThrows.
		normalize(getExpression());
		Ognl.parseExpression(getExpression());
	}

	private static void normalize(String condition) {
		if (condition.contains("@")) {
			throw new InvalidConditionException("Ungültiges Zeichen in der Bedingung: @");
		}
		if (condition.contains("\\")) {
			throw new InvalidConditionException("Ungültiges Zeichen in der Bedingung: \\");
		}
	}
}
