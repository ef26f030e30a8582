/*
 * Pulls the formulas out of a question text with MathConverter and checks each one in order,
 * stopping at the first error. The class only offers the static validate, and its private
 * constructor keeps it from being instantiated.
 */
package SourceFile;

import java.text.MessageFormat;
import java.util.List;

/**
 * Checks the LaTeX formulas of a question text the way the formula dialog does before it applies
 * a question (MathMlDialog.applyQuestion).
 */
public class FormulaErrorFinder {

	private FormulaErrorFinder() {
	}

	/**
	 * @return the error of the first faulty formula of the question text, naming the formula by
	 *         its 1-based number, or null if every formula is valid
	 */
	public static String validate(String questionText) {
		List<String> latexFormulas = MathConverter.extractMathFormulas(questionText);
		for (int i = 0; i < latexFormulas.size(); i++) {
			String error = MathConverter.getLatexError(latexFormulas.get(i), true, false, 0);
			if (error != null) {
				// The error is used as a MessageFormat pattern that receives the formula's
				// position; for example a fault in the second formula is formatted with 2.
				return MessageFormat.format(error, i + 1);
			}
		}
		return null;
	}
}
