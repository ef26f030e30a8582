/*
 * Formats point values, stored as integer thousandths, as decimals in a JFormattedTextField and
 * parses them back. When the class loads it sets the whole JVM's default locale to the application
 * language and only then creates the shared DecimalFormat, so the separators follow that language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;

import org.jetbrains.annotations.NotNull;

public class PointFormatter extends JFormattedTextField.AbstractFormatter {

	private static DecimalFormat decimalFormat;
	static {
		// Must run before the DecimalFormat is created, because a pattern-only DecimalFormat takes
		// its symbols from the default locale.
		Locale.setDefault(Language.getDefaultLanguage().getLocale());
		// Allows at most three fraction digits, which matches thousandths, and has no grouping.
		decimalFormat = new DecimalFormat("####.###");
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// Blank input becomes Integer 0, not a parse error.
		if (Stuff.isBlank(text, true)) {
			return 0;
		}
		// DecimalFormat.parse reads from the start of the text and can stop before its end, so
		// trailing characters do not cause an error.
		return ExamCourse.doubleToThousandths(decimalFormat.parse(text).doubleValue());
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return formatValue(value);
	}

	@NotNull
	private static String formatValue(Object value) throws ParseException {
		if (value == null) {
			return "0";
		}
		// Any non-Integer value, such as a Long, is rejected with a ParseException.
		if (!(value instanceof Integer)) {
			throw new ParseException("Only Integer allowed: " + value, 0);
		}
		return decimalFormat.format(ExamCourse.thousandthsToDouble((Integer) value));
	}

	/**
	 * For an Integer argument the only special case is null, which gives "0".
	 */
	public static String formatPoints(Integer value) {
		try {
			return formatValue(value);
		} catch (ParseException e) {
		}
		return "0";
	}

}
