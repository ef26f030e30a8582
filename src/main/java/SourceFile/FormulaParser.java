/*
 * Scans a text with one regular expression for the first formula tag and returns it as a
 * FormulaToken. The backreference \1 makes the closing tag match the opening one, the lazy content
 * stops at the first such closing tag, and DOTALL lets a formula span several lines.
 */
package SourceFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the formulas of a text: the [math]...[/math] (LaTeX) and [mathml]...[/mathml] tags, with
 * or without their size and block options.
 */
public class FormulaParser {

	/** A formula tag with its options, its content and its closing tag. */
	private static final Pattern FORMULA = Pattern.compile(
			"\\[(math(?:ml)?)((?: +size=[\\.\\d]+| +block){0,2})\\](.*?)\\[/\\1\\]",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * @return the first formula of the text with the length of the text before it, or null if the
	 *         text holds none
	 */
	public static FormulaToken parse(String text) {
		// The match is case-insensitive, so [MATH]...[/MATH] is found as well.
		Matcher m = FORMULA.matcher(text);
		if (!m.find()) {
			return null;
		}
		// m.start() is the index where the tag begins, which equals the number of characters
		// before it; for "a [math]x[/math]" it is 2, and the token length is 14.
		return new FormulaToken(m.start(), m.group());
	}
}
