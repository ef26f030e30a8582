/*
 * Collects stateless static helpers used across the program; nothing here holds shared mutable
 * state except the per-thread ciphers at the end. Most methods come in groups where one method
 * does the work and several other names only delegate to it, so changing the working method
 * changes all its aliases. The template helpers work together: escape protects inserted
 * participant text, replaceVariable, replaceCondition and replaceDivisionPlaceholder fill the
 * $$name$$ variables and {name}{...} conditions, and cleanText or render finally drop unfilled
 * variables and give back the protected characters. Date texts use fixed German patterns, number
 * texts the user's locale from Messages.
 */
package de.talvano.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.tuple.Pair;

import SourceFile.AccessToken;
import SourceFile.Comment;
import SourceFile.Formatter;
import SourceFile.IdCodec;
import SourceFile.IntEncrypter;
import SourceFile.Messages;
import SourceFile.StringEncrypter;
import SourceFile.StringTriple;

/**
 * Static helpers shared by the whole program: emptiness tests, the $$variable$$ placeholders of
 * the text templates, date and number formats, files and colors.
 */
public final class Stuff {

	/** Regular expression for the delimiter of a template variable ($$name$$). */
	public static final String VAR_DELIMITER = "\\$\\$";

	/** Regular expression that matches one template variable, e.g. $$name$$. */
	public static final String PLACEHOLDER_PATTERN = VAR_DELIMITER + "[^$\\s]+" + VAR_DELIMITER;

	/**
	 * Same syntax as PLACEHOLDER_PATTERN, with the name in group 1; a name holds no $ and no white
	 * space, so "$$first name$$" is not a variable.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\$([^$\\s]+)\\$\\$");

	/**
	 * These fixed patterns are always read with the German locale and strict parsing in
	 * dateFormat, so the user's language never changes stored or parsed date texts.
	 */
	private static final String DATE_PATTERN = "dd.MM.yyyy";
	private static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm";
	private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
	private static final String INTERNAL_DATE_PATTERN = "yyyyMMdd";

	/** The patterns tried, in this order, where a date of unknown form is read. */
	private static final String[] READ_PATTERNS = {
			"yyyy-MM-dd HH:mm:ss.SSS", TIMESTAMP_PATTERN, "yyyy-MM-dd HH:mm", ISO_DATE_PATTERN,
			"dd.MM.yyyy, HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy, HH:mm", DATE_TIME_PATTERN, DATE_PATTERN,
			INTERNAL_DATE_PATTERN };

	/**
	 * No instances: every member is static.
	 */
	private Stuff() {
	}

	// ------------------------------------------------------------------ emptiness

	/**
	 * @return true if the text is null or has no characters
	 */
	public static boolean isEmpty(String s) {
		// Only null and "" count; " " is not empty here, use isBlank for that.
		return s == null || s.isEmpty();
	}

	/**
	 * @param trim whether white space alone counts as empty
	 * @return true if the text is null or empty (after trimming, if asked)
	 */
	public static boolean isEmpty(String s, boolean trim) {
		return s == null || (trim ? s.trim().isEmpty() : s.isEmpty());
	}

	/**
	 * @return true if the text is null or holds only white space
	 */
	public static boolean isBlank(String s) {
		return isEmpty(s, true);
	}

	public static boolean isBlank(String s, boolean trim) {
		return isEmpty(s, trim);
	}

	/**
	 * @return true if the main text (the first) of the question text is empty
	 */
	public static boolean isBlank(StringTriple text, boolean trim) {
		// Only the first text of the triple is tested; the other two may hold text and the result
		// is still true.
		return text == null || isEmpty(text.getFirst(), trim);
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean isNullOrEmpty(String s, boolean trim) {
		return isEmpty(s, trim);
	}

	public static boolean isEmptyText(String s, boolean trim) {
		return isEmpty(s, trim);
	}

	public static boolean isBlankOrNull(String s, boolean trim) {
		return isEmpty(s, trim);
	}

	/**
	 * @return true if the text is empty or, read as a number, zero
	 */
	public static boolean isBlankOrZero(String s, boolean trim) {
		if (isEmpty(s, trim)) {
			return true;
		}
		try {
			// A comma is read as decimal point, so "0,00" and "-0" count as zero; text that is no
			// number, e.g. "n/a", is not zero and gives false.
			return Double.parseDouble(s.trim().replace(',', '.')) == 0.0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * @return true if the text holds more than white space
	 */
	public static boolean hasText(String s) {
		return !isBlank(s);
	}

	public static boolean hasText(String s, boolean trim) {
		return !isEmpty(s, trim);
	}

	public static boolean hasContent(String s) {
		return hasText(s);
	}

	public static boolean isEmptyText(String s) {
		return isEmpty(s);
	}

	public static boolean isNullOrBlank(String s, boolean trim) {
		return isEmpty(s, trim);
	}

	public static boolean isFilled(String s) {
		return !isBlank(s);
	}

	// ------------------------------------------------------------------ null and defaults

	public static String nullToEmpty(String s) {
		// This is the working method behind emptyIfNull, nonNull, orEmpty, asString and several
		// other methods below; all of them turn only null into "".
		return s == null ? "" : s;
	}

	public static String emptyIfNull(String s) {
		return nullToEmpty(s);
	}

	public static String nonNull(String s) {
		return nullToEmpty(s);
	}

	public static String orEmpty(String s) {
		return nullToEmpty(s);
	}

	public static String asString(String s) {
		return nullToEmpty(s);
	}

	public static String emptyToNull(String s) {
		// White space is kept: " " stays " "; use trimToNull with trim true to map it to null.
		return isEmpty(s) ? null : s;
	}

	/**
	 * @param trim whether the text is trimmed first
	 * @return null for an empty text, else the text (trimmed, if asked)
	 */
	public static String trimToNull(String s, boolean trim) {
		// With trim true, "  " gives null and " a " gives "a"; with trim false, "  " is returned
		// unchanged, since only "" counts as empty then.
		if (isEmpty(s, trim)) {
			return null;
		}
		return trim ? s.trim() : s;
	}

	public static String nullIfEmpty(String s, boolean trim) {
		return trimToNull(s, trim);
	}

	public static String blankToNull(String s, boolean trim) {
		return trimToNull(s, trim);
	}

	public static String toNullIfEmpty(String s, boolean trim) {
		return trimToNull(s, trim);
	}

	public static String emptyToNull(String s, boolean trim) {
		return trimToNull(s, trim);
	}

	public static String formatText(String s, boolean trim) {
		return trimToNull(s, trim);
	}

	/**
	 * @return the text trimmed, if asked; null stays null
	 */
	public static String trim(String s, boolean trim) {
		return s == null || !trim ? s : s.trim();
	}

	public static String orDefault(String s, String defaultValue) {
		// Only null and "" take the default; "  " is returned as is, unlike defaultIfBlank.
		return isEmpty(s) ? defaultValue : s;
	}

	public static String defaultIfEmpty(String s, String defaultValue) {
		return orDefault(s, defaultValue);
	}

	public static String valueOrDefault(String s, String defaultValue) {
		return orDefault(s, defaultValue);
	}

	public static String defaultIfBlank(String s, String defaultValue) {
		return isBlank(s) ? defaultValue : s;
	}

	public static String blankToDefault(String s, String defaultValue) {
		return defaultIfBlank(s, defaultValue);
	}

	public static String defaultIfNull(String s, String defaultValue) {
		// Only null takes the default; an empty text is kept.
		return s == null ? defaultValue : s;
	}

	public static String nvl(String s, String defaultValue) {
		return defaultIfNull(s, defaultValue);
	}

	// ------------------------------------------------------------------ template variables

	/**
	 * Replaces the variable $$name$$, and the same variable under each of its translated names,
	 * ignoring case.
	 *
	 * @param value the replacement; null counts as empty
	 */
	public static String replaceVariable(String text, String name, String value) {
		// A null text or name returns the text unchanged, so calls can be chained without checks.
		if (text == null || name == null) {
			return text;
		}
		// quoteReplacement makes $ and backslash in the value literal; without it a value like "5
		// $" would be read by replaceAll as a group reference and throw.
		String replacement = Matcher.quoteReplacement(nullToEmpty(value));
		for (String variable : variableForms(name)) {
			// Each form is replaced in turn and ignoring case: replaceVariable("Dear $$NAME$$",
			// "name", "Ann") gives "Dear Ann", and a translated name of the variable is filled
			// with the same value.
			text = ignoreCase(variable).matcher(text).replaceAll(replacement);
		}
		return text;
	}

	public static String replaceVariable(String text, String name, int value) {
		return replaceVariable(text, name, String.valueOf(value));
	}

	/**
	 * @param date the replacement as dd.MM.yyyy; null counts as empty
	 */
	public static String replaceVariable(String text, String name, Date date) {
		// A null date gives "", so the variable disappears instead of showing "null".
		return replaceVariable(text, name, formatDate(date));
	}

	public static String replaceVariable(String text, String name, Integer value) {
		return replaceVariable(text, name, value == null ? "" : value.toString());
	}

	public static String replacePlaceholder(String text, String name, String value) {
		return replaceVariable(text, name, value);
	}

	public static String replacePlaceholder(String text, String name, int value) {
		return replaceVariable(text, name, String.valueOf(value));
	}

	public static String replacePlaceholder(String text, String name, Object value) {
		return replaceVariable(text, name, value == null ? "" : value.toString());
	}

	/**
	 * @param all whether every occurrence is replaced (else only the first)
	 */
	public static String replacePlaceholder(String text, String name, String value, boolean all) {
		if (all || text == null || name == null) {
			// Replacing every occurrence, and the null cases, go the plain replaceVariable way.
			return replaceVariable(text, name, value);
		}
		String replacement = Matcher.quoteReplacement(nullToEmpty(value));
		// The forms are tried in their set order, plain $$name$$ first; only the first form with a
		// hit has its first occurrence replaced, everything else stays.
		for (String variable : variableForms(name)) {
			Matcher m = ignoreCase(variable).matcher(text);
			if (m.find()) {
				return m.replaceFirst(replacement);
			}
		}
		return text;
	}

	public static String replaceIntVariable(String text, String name, int value) {
		return replaceVariable(text, name, String.valueOf(value));
	}

	public static String replaceNumberVariable(String text, String name, int value) {
		return replaceVariable(text, name, String.valueOf(value));
	}

	public static String replaceNumber(String text, String name, int value) {
		return replaceVariable(text, name, String.valueOf(value));
	}

	public static String replaceDateVariable(String text, String name, Date value) {
		// Unlike the Date overload of replaceVariable, which writes dd.MM.yyyy, this one writes
		// date and time as dd.MM.yyyy HH:mm.
		return replaceVariable(text, name, formatDateTime(value));
	}

	public static String stringReplaceKeyValueObject(String text, String name, String value) {
		return replaceVariable(text, name, value);
	}

	public static String replaceMarker(String text, String name, String value) {
		return replaceVariable(text, name, value);
	}

	/**
	 * @return true if the text holds the variable $$name$$ under any of its names
	 */
	public static boolean containsVariable(String text, String name) {
		if (text == null || name == null) {
			return false;
		}
		for (String variable : variableForms(name)) {
			if (ignoreCase(variable).matcher(text).find()) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsPlaceholder(String text, String name) {
		return containsVariable(text, name);
	}

	public static boolean containsMarker(String text, String name) {
		return containsVariable(text, name);
	}

	public static boolean contains(String text, String name) {
		return containsVariable(text, name);
	}

	public static boolean hasVariable(String text, String name) {
		return containsVariable(text, name);
	}

	/**
	 * @return true if the text held the variable, which is then no longer needed by the caller
	 */
	public static boolean stripIfContains(String text, String name) {
		// The text is only tested; a String cannot be changed here, so the caller removes the
		// variable itself.
		return containsVariable(text, name);
	}

	/**
	 * @return true if the variable occurs no more than max times
	 */
	public static boolean occursAtMost(String text, String name, int max) {
		if (text == null) {
			return true;
		}
		// Occurrences of all forms are added up; with max 1, a text holding the variable once
		// plainly and once under a translated name gives false.
		int count = 0;
		for (String variable : variableForms(name)) {
			Matcher m = ignoreCase(variable).matcher(text);
			while (m.find()) {
				count++;
			}
		}
		return count <= max;
	}

	/**
	 * @return the names of all variables in the text, without the $$, in order of appearance
	 */
	public static List<String> findVariables(String text) {
		List<String> result = new ArrayList<>();
		if (text == null) {
			return result;
		}
		Matcher m = VARIABLE.matcher(text);
		while (m.find()) {
			// Duplicates are dropped by exact text, so "$$A$$ and $$a$$" yields both A and a,
			// while a repeated $$A$$ yields A once.
			if (!result.contains(m.group(1))) {
				result.add(m.group(1));
			}
		}
		return result;
	}

	public static List<String> extractVariables(String text) {
		return findVariables(text);
	}

	public static List<String> findPlaceholders(String text) {
		return findVariables(text);
	}

	/**
	 * @return the variables of the text that are not among the allowed ones, joined by ", ";
	 *         empty if there are none
	 */
	public static String findVariables(String text, String prefix, List<Object> allowed) {
		List<String> names = new ArrayList<>();
		for (Object o : allowed) {
			// String.valueOf turns each allowed object into its name, and a null entry into
			// "null".
			names.add(String.valueOf(o));
		}
		List<String> invalid = invalidVariables(text, names);
		// With prefix "Unknown: " and invalid x and y the result is "Unknown: x, y"; a null prefix
		// counts as empty.
		return invalid.isEmpty() ? "" : nullToEmpty(prefix) + String.join(", ", invalid);
	}

	/**
	 * Checks that the text holds only the allowed variables.
	 *
	 * @param error   whether an earlier check already failed
	 * @param message the heading written before the wrong variables
	 * @param buf     collects the messages
	 * @param allowed the allowed variable names, with or without $$
	 * @return true if this or an earlier check failed
	 */
	public static boolean checkVariables(boolean error, String text, String message, StringBuffer buf, List<String> allowed) {
		StringBuilder sb = new StringBuilder();
		// The work happens in the StringBuilder version on a fresh builder, whose text is then
		// added to buf.
		boolean result = checkVariables(error, text, message, sb, allowed);
		buf.append(sb);
		return result;
	}

	public static boolean checkVariables(boolean error, String text, String message, StringBuilder buf, List<String> allowed) {
		List<String> invalid = invalidVariables(text, allowed);
		if (invalid.isEmpty()) {
			// Nothing wrong here: the earlier result is passed through, so checks can be chained
			// as error = checkVariables(error, ...) and end true if any of them failed.
			return error;
		}
		// A line feed separates this message from messages already collected.
		if (buf.length() > 0) {
			buf.append("\n");
		}
		buf.append(message).append("\n");
		for (String variable : invalid) {
			// Each wrong variable gets a line of its own with its $$ put back, e.g. "$$foo$$".
			buf.append("$$").append(variable).append("$$\n");
		}
		return true;
	}

	public static boolean checkAllowedVariables(boolean error, String text, String message, StringBuilder buf, List<String> allowed) {
		return checkVariables(error, text, message, buf, allowed);
	}

	public static boolean hasInvalidVariables(boolean error, String text, String message, StringBuffer buf, List<String> allowed) {
		return checkVariables(error, text, message, buf, allowed);
	}

	public static boolean findUnsupportedVariables(boolean error, String text, String message, StringBuffer buf, List<String> allowed) {
		return checkVariables(error, text, message, buf, allowed);
	}

	/**
	 * Checks that the text holds none of the forbidden variables.
	 *
	 * @return true if this or an earlier check failed
	 */
	public static boolean checkForbiddenVariables(boolean error, String text, String message, StringBuilder buf, List<String> forbidden) {
		List<String> found = new ArrayList<>();
		for (String name : forbidden) {
			// unquote lets the forbidden list hold names with or without $$; each name is matched
			// in all its forms, ignoring case.
			if (containsVariable(text, unquote(name))) {
				found.add(unquote(name));
			}
		}
		if (found.isEmpty()) {
			return error;
		}
		if (buf.length() > 0) {
			buf.append("\n");
		}
		buf.append(message).append("\n");
		for (String variable : found) {
			buf.append("$$").append(variable).append("$$\n");
		}
		return true;
	}

	/**
	 * @return the message followed by the variables the text may not hold, or null if all are
	 *         allowed
	 */
	public static String checkVariables(String text, String message, List allowed) {
		List<String> names = new ArrayList<>();
		for (Object o : allowed) {
			names.add(String.valueOf(o));
		}
		StringBuilder sb = new StringBuilder();
		// trim drops the last line feed that checkVariables writes after each variable.
		return checkVariables(false, text, message, sb, names) ? sb.toString().trim() : null;
	}

	/**
	 * @return an error text if the text holds none of the given variables, else null
	 */
	public static String checkPlaceholders(String text, List<String> required) {
		// One present variable is enough; with an empty list the loop never returns, so the
		// message is returned with nothing after the colon.
		for (String name : required) {
			if (containsVariable(text, unquote(name))) {
				return null;
			}
		}
		StringBuilder sb = new StringBuilder("Der Text muss eine der folgenden Variablen enthalten: ");
		for (int i = 0; i < required.size(); i++) {
			sb.append(i == 0 ? "" : ", ").append("$$").append(unquote(required.get(i))).append("$$");
		}
		return sb.toString();
	}

	public static String checkPlaceholders(String text, String message, List<String> allowed) {
		return checkVariables(text, message, allowed);
	}

	public static String checkContainsAny(String text, List<String> required) {
		return checkPlaceholders(text, required);
	}

	/**
	 * Resolves the condition {name}{text if true}{text if false} (the last part may be left out).
	 */
	public static String replaceCondition(String text, String name, boolean condition) {
		if (text == null) {
			return null;
		}
		// The name is quoted and matched ignoring case; a part is any text without "}", so a part
		// cannot itself hold a closing brace.
		Pattern p = Pattern.compile("\\{" + Pattern.quote(name) + "\\}\\{([^}]*)\\}(?:\\{([^}]*)\\})?",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			// For "{male}{Mr}{Ms} X" a false condition gives "Ms X"; without the third part group
			// 2 is null and the block becomes empty.
			String chosen = condition ? m.group(1) : nullToEmpty(m.group(2));
			// The chosen text goes through quoteReplacement, so its $ and backslash stay literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(chosen));
		}
		// appendTail adds the text after the last match; without it everything after the last
		// block would be lost.
		m.appendTail(sb);
		return sb.toString();
	}

	public static String replaceConditionalBlock(String text, String name, boolean condition) {
		return replaceCondition(text, name, condition);
	}

	public static String setCondition(String text, String name, boolean condition) {
		return replaceCondition(text, name, condition);
	}

	/**
	 * Resolves the tag condition {name}{text if true}{text if false}, see
	 * {@link #replaceCondition(String, String, boolean)}.
	 */
	public static String applyTag(String text, String tag, boolean condition) {
		return replaceCondition(text, tag, condition);
	}

	/**
	 * @return true if the text holds the condition of a division in parts parts:
	 *         {name}{text of part 1}...{text of part n}
	 */
	public static boolean containsDivisionPlaceholder(String text, String name, int parts) {
		return text != null && divisionPattern(name, parts).matcher(text).find();
	}

	/**
	 * Resolves the condition {name}{text of part 1}...{text of part n}: the value (a percentage,
	 * 0 to 100) picks the part, e.g. for three parts 0 to 33 the first; a negative value (none)
	 * leaves all out.
	 */
	public static String replaceDivisionPlaceholder(String text, String name, int parts, int value) {
		if (text == null) {
			return null;
		}
		Matcher m = divisionPattern(name, parts).matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String chosen = "";
			// A negative value leaves chosen empty, so the whole block disappears.
			if (value >= 0) {
				// The percentage picks the part in equal slices: for three parts 50 gives 50*3/100
				// = 1, the second part; 100 gives 3, which min clamps to 2, the third part, since
				// no fourth exists.
				int part = Math.min(parts - 1, value * parts / 100);
				chosen = nullToEmpty(m.group(part + 1));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(chosen));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static Pattern divisionPattern(String name, int parts) {
		// Math.max(1, parts) keeps at least one part group; for name rankthirds and three parts
		// the pattern is {rankthirds} followed by three {...} groups, matched ignoring case.
		return Pattern.compile("\\{" + Pattern.quote(name) + "\\}" + "\\{([^}]*)\\}".repeat(Math.max(1, parts)),
				Pattern.CASE_INSENSITIVE);
	}

	/**
	 * @return the message text of the key with the variable $$name$$ filled in
	 */
	public static String messageWithVariable(String key, String name, String value) {
		// A message without that variable is returned unchanged.
		return replaceVariable(Messages.getString(key), name, value);
	}

	/**
	 * @return the variable names of the list, with and without their translations
	 */
	private static Set<String> variableForms(String name) {
		// unquote makes "$$x$$" and "x" give the same forms.
		String bare = unquote(name);
		Set<String> forms = new LinkedHashSet<>();
		// The plain form comes first in the ordered set, which replacePlaceholder relies on when
		// only the first occurrence is replaced; the set also drops a translated form equal to it.
		forms.add("$$" + bare + "$$");
		forms.addAll(Messages.getDdValueSet(bare, true));
		return forms;
	}

	private static List<String> invalidVariables(String text, List<String> allowed) {
		Set<String> names = new LinkedHashSet<>();
		// Each allowed name in the forms that replaceVariable fills: itself and its bundles' names.
		for (String name : allowed) {
			for (String form : variableForms(name)) {
				// Allowed forms are lowered with Messages.toLowerCaseLocale, and found variables
				// the same way below, so this check ignores case as replaceVariable does.
				names.add(Messages.toLowerCaseLocale(unquote(form)));
			}
		}
		List<String> invalid = new ArrayList<>();
		for (String variable : findVariables(text)) {
			if (!names.contains(Messages.toLowerCaseLocale(variable)) && !invalid.contains(variable)) {
				invalid.add(variable);
			}
		}
		return invalid;
	}

	private static String unquote(String name) {
		String s = nullToEmpty(name).trim();
		// The length test keeps "$$" and "$$$" whole, whose $$ at both ends would overlap;
		// "$$name$$" becomes "name".
		if (s.startsWith("$$") && s.endsWith("$$") && s.length() >= 4) {
			s = s.substring(2, s.length() - 2);
		}
		return s;
	}

	private static Pattern ignoreCase(String literal) {
		// Pattern.quote makes $ and other special characters of the form literal; UNICODE_CASE
		// extends the case folding beyond ASCII, so "Ä" matches "ä".
		return Pattern.compile(Pattern.quote(literal), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	// ------------------------------------------------------------------ shortening and wrapping

	/**
	 * @return the text cut to at most max characters; null stays null
	 */
	public static String truncate(String s, int max) {
		if (s == null || s.length() <= max) {
			return s;
		}
		// A negative max gives "" instead of an exception from substring.
		return s.substring(0, Math.max(0, max));
	}

	/**
	 * @param max the maximum length; 0 allows any length, as an import column's getMaxLength
	 * @param trim whether the text is trimmed before it is cut (null counts as no)
	 */
	public static String truncate(String s, int max, Boolean trim) {
		// Boolean.TRUE.equals treats a null flag as false.
		String text = Boolean.TRUE.equals(trim) ? trim(s, true) : s;
		// A max of 0 or below keeps the whole text, e.g. for a column without a length limit.
		return max > 0 ? truncate(text, max) : text;
	}

	/**
	 * @return the main text (the first) of the question text, cut to at most max characters
	 */
	public static String truncate(StringTriple text, int max) {
		return text == null ? null : truncate(text.getFirst(), max);
	}

	public static String limitLength(String s, int max, boolean trim) {
		return truncate(s, max, trim);
	}

	public static String limitLength(String s, int max) {
		return truncate(s, max);
	}

	public static String left(String s, int max) {
		return truncate(s, max);
	}

	/**
	 * @return the text up to the first occurrence of the character, or the whole text
	 */
	public static String cutAt(String s, char c) {
		int i = s.indexOf(c);
		// cutAt("a:b:c", ':') gives "a"; a text without the character is returned whole.
		return i < 0 ? s : s.substring(0, i);
	}

	/**
	 * @return the text cut to at most max characters, ending in "..." where it was cut
	 */
	public static String abbreviate(String s, int max) {
		if (s == null || s.length() <= max) {
			return s;
		}
		// With three or fewer characters there is no room for the dots, so the text is just cut.
		if (max <= 3) {
			return s.substring(0, Math.max(0, max));
		}
		// For "abcdefghijkl" and max 10 the result is "abcdefg...", exactly 10 characters.
		return s.substring(0, max - 3) + "...";
	}

	/**
	 * @return the main text (the first) of the question text, abbreviated
	 */
	public static String abbreviate(StringTriple text, int max) {
		return text == null ? null : abbreviate(text.getFirst(), max);
	}

	public static String abbreviateText(String s, int max) {
		return abbreviate(s, max);
	}

	/**
	 * @param trim whether the text is trimmed first
	 */
	public static String shorten(String s, int max, boolean trim) {
		return abbreviate(trim(s, trim), max);
	}

	/**
	 * Shortens a path by leaving out middle folders, e.g. "/home/.../dir/file".
	 */
	public static String shortenPath(String path, int max, String separator) {
		if (path == null || path.length() <= max) {
			return path;
		}
		// The limit -1 keeps empty parts, so an absolute path keeps the empty part before its
		// first separator.
		String[] parts = path.split(Pattern.quote(separator), -1);
		// A path with fewer than three parts has no middle folder to leave out and is abbreviated
		// instead.
		if (parts.length < 3) {
			return abbreviate(path, max);
		}
		// head keeps the first two parts: for "/home/user/docs/work/report.txt" with "/" it is
		// "/home/..." and tail starts as "/report.txt".
		String head = parts[0] + separator + parts[1] + separator + "...";
		StringBuilder tail = new StringBuilder(separator + parts[parts.length - 1]);
		// Folders are added from the file upward while the whole still fits, so those nearest the
		// file are kept: with max 25 the example above gives "/home/.../work/report.txt", exactly
		// 25 characters.
		for (int i = parts.length - 2; i > 1; i--) {
			String candidate = separator + parts[i] + tail;
			if (head.length() + candidate.length() > max) {
				break;
			}
			tail.insert(0, separator + parts[i]);
		}
		String result = head + tail;
		// If even head and file name exceed max, the path is abbreviated with dots at the end
		// instead.
		return result.length() <= max ? result : abbreviate(path, max);
	}

	/**
	 * Breaks the text into lines of at most width characters (longer words stay whole).
	 */
	private static List<String> breakLines(String text, int width) {
		List<String> lines = new ArrayList<>();
		// Line endings are made uniform first; the limit -1 keeps trailing empty lines, so "a\n"
		// gives the two lines "a" and "".
		for (String paragraph : nullToEmpty(text).replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				// A line is closed only when it already has text, so a word longer than width goes
				// on a line of its own instead of being split: with width 5, "ab cd efghijk" gives
				// "ab cd" and "efghijk".
				if (line.length() > 0 && line.length() + 1 + word.length() > width) {
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			// The last line of every paragraph is added, even an empty one, so blank lines of the
			// text survive.
			lines.add(line.toString());
		}
		return lines;
	}

	/**
	 * Breaks the text into lines of at most width characters, joined by "&lt;br&gt;".
	 *
	 * @param html whether the result is a whole HTML text (in &lt;html&gt;)
	 */
	public static String wrapText(String text, int width, boolean html) {
		String joined = String.join("<br>", breakLines(text, width));
		return html ? "<html>" + joined + "</html>" : joined;
	}

	/**
	 * Breaks the text into lines of at most width characters, joined by the given separator.
	 */
	public static String wrapText(String text, int width, String separator) {
		return String.join(separator, breakLines(text, width));
	}

	/**
	 * Breaks the text into lines of at most width characters, each indented by indent spaces:
	 * joined by line feeds, or by "&lt;br&gt;" in a whole HTML text.
	 */
	public static String wrapText(String text, int width, int indent, boolean html) {
		String prefix = " ".repeat(Math.max(0, indent));
		List<String> lines = breakLines(text, width);
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			if (sb.length() > 0) {
				sb.append(html ? "<br>" : "\n");
			}
			// In HTML the indent is written as non-breaking spaces, since ordinary spaces at the
			// start of a line would collapse.
			sb.append(html ? prefix.replace(" ", "&nbsp;") : prefix).append(line);
		}
		return html ? "<html>" + sb + "</html>" : sb.toString();
	}

	/**
	 * Like {@link #wrapText(String, int, int, boolean)}, in an HTML text aligned as given (e.g.
	 * "right").
	 *
	 * @param escape whether the text's own HTML characters are escaped
	 */
	public static String wrapText(String text, int width, int indent, boolean html, boolean escape, String align) {
		String t = escape ? escapeHtml(text) : text;
		if (!html) {
			return wrapText(t, width, indent, false);
		}
		String inner = wrapText(t, width, indent, true);
		// The html wrapper of the inner call is cut off so the div can sit inside one html
		// element; align is inserted as given.
		inner = inner.substring("<html>".length(), inner.length() - "</html>".length());
		return "<html><div align=\"" + align + "\">" + inner + "</div></html>";
	}

	public static String wrapLines(String text, int width, boolean html) {
		return wrapText(text, width, html);
	}

	public static String wrapLines(String text, int width, int indent, boolean html) {
		return wrapText(text, width, indent, html);
	}

	public static String wrap(String text, int width, boolean html) {
		return wrapText(text, width, html);
	}

	public static String wrapToWidth(String text, int width, boolean html) {
		return wrapText(text, width, html);
	}

	/**
	 * @return the text as tool tip: wrapped at 80 characters in HTML; null stays null
	 */
	public static String toTooltipText(String text) {
		return text == null ? null : wrapText(text, 80, true);
	}

	// ------------------------------------------------------------------ text conversions

	/** Stands for a "$" of a participant's text while a template is filled. */
	private static final char ESCAPED_DOLLAR = '\uE024';
	/** Stands for a "{" of a participant's text while a template is filled. */
	private static final char ESCAPED_BRACE = '\uE07B';

	/**
	 * Protects a text that is put into a template, so its "$$" and "{" are not read as template
	 * syntax; {@link #render(String)} or {@link #cleanText(String)} gives them back.
	 */
	public static String escape(String text) {
		// A participant text "costs $$x$$" is stored in its protected form, so a later
		// replaceVariable for x or replaceCondition leaves it alone; render gives "costs $$x$$"
		// back.
		return text == null ? null : text.replace('$', ESCAPED_DOLLAR).replace('{', ESCAPED_BRACE);
	}

	/**
	 * @return the filled template with the protected characters of {@link #escape(String)} given
	 *         back
	 */
	public static String render(String template) {
		// Call this last, after all variables and conditions are filled, or the restored
		// characters would be read as template syntax again.
		return template == null ? null : template.replace(ESCAPED_DOLLAR, '$').replace(ESCAPED_BRACE, '{');
	}

	/**
	 * @return the filled template without the variables that are left unfilled, trimmed
	 */
	public static String cleanText(String text) {
		if (text == null) {
			return null;
		}
		// Unfilled variables are removed before render, so the protected $$ of inserted texts,
		// which the pattern cannot see yet, stay as text.
		return render(text.replaceAll(PLACEHOLDER_PATTERN, "")).trim();
	}

	public static String cleanText(String text, boolean trim) {
		// Unlike cleanText(String), this one removes no variables: it only maps empty text to
		// null, trimming if asked.
		return trimToNull(text, trim);
	}

	/**
	 * @return the text with uniform line feeds ("\n")
	 */
	public static String normalize(String text) {
		return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * @return the text on one line: white space runs, line feeds included, become one space;
	 *         null becomes empty
	 */
	public static String normalizeText(String text) {
		// " a\n\t b " becomes "a b".
		return nullToEmpty(text).trim().replaceAll("\\s+", " ");
	}

	/**
	 * @param multiline whether line feeds are kept (made uniform) instead of joined to one line
	 */
	public static String normalizeText(String text, boolean multiline) {
		// With multiline, null becomes "" as well, and inner line feeds stay while the ends are
		// trimmed.
		return multiline ? nullToEmpty(normalize(text)).trim() : normalizeText(text);
	}

	/**
	 * @param trim whether the text is trimmed as well; null stays null
	 */
	public static String normalize(String text, boolean trim) {
		return trim(normalize(text), trim);
	}

	public static String clean(String text, boolean trim) {
		return trimToNull(text, trim);
	}

	/**
	 * @return the replacement text for a template; none (null) is empty
	 */
	public static String prepareReplacement(String text) {
		return nullToEmpty(text);
	}

	/**
	 * @return the filled template without the variables that are left unfilled
	 */
	public static String resolvePlaceholders(String text) {
		// Works like cleanText but does not trim.
		return text == null ? null : render(text.replaceAll(PLACEHOLDER_PATTERN, ""));
	}

	/**
	 * @return the text of the comment, empty for none
	 */
	public static String toText(Comment comment) {
		return comment == null ? "" : nullToEmpty(comment.getText());
	}

	/**
	 * @return the text, empty for none
	 */
	public static String toText(String text) {
		return nullToEmpty(text);
	}

	/**
	 * @return the text, empty for none (trimmed, if asked)
	 */
	public static String toText(String text, boolean trim) {
		return trim(nullToEmpty(text), trim);
	}

	/**
	 * @return the contents of the HTML comments (&lt;!-- ... --&gt;) of the text, in order
	 */
	public static List<String> findComments(String html) {
		List<String> result = new ArrayList<>();
		if (html == null) {
			return result;
		}
		// The reluctant .*? with DOTALL ends each comment at its own closing marker, across lines:
		// "<!--a--> x <!--b-->" gives a and b.
		Matcher m = Pattern.compile("<!--(.*?)-->", Pattern.DOTALL).matcher(html);
		while (m.find()) {
			result.add(m.group(1));
		}
		return result;
	}

	public static String normalizeLineBreaks(String text) {
		return normalize(text);
	}

	public static String prepareText(String text) {
		return nullToEmpty(normalize(text));
	}

	/**
	 * @return the text without control characters (line feeds and tabs stay)
	 */
	public static String sanitize(String text) {
		// The class subtraction keeps \n and \t but drops other control characters, \r included,
		// so "a\r\nb" becomes "a\nb".
		return text == null ? null : text.replaceAll("[\\p{Cntrl}&&[^\n\t]]", "");
	}

	/**
	 * Marks a text that stands in for a missing translation.
	 */
	public static String markFallback(String text) {
		return text == null ? null : "[" + text + "]";
	}

	public static String toFallbackText(String text) {
		return markFallback(text);
	}

	public static String toDisplayString(String text) {
		return nullToEmpty(text);
	}

	public static String toDisplayText(String text) {
		// Unlike htmlToText, null gives "".
		return htmlToText(nullToEmpty(text));
	}

	/**
	 * @return the text with escape sequences such as "\n" made into their characters
	 */
	public static String unescapeText(String text) {
		// Backslash sequences written as text are resolved: the four characters a, backslash, n, b
		// give a, a line feed and b.
		return text == null ? null : org.apache.commons.text.StringEscapeUtils.unescapeJava(text);
	}

	/**
	 * @return the text for a database column; null becomes empty
	 */
	public static String toDbValue(String text) {
		return nullToEmpty(text);
	}

	public static String toDbString(String text) {
		return nullToEmpty(text);
	}

	public static String toParamValue(String text) {
		return nullToEmpty(text);
	}

	public static String escapeHtml(String text) {
		// Null gives "" here, not null.
		return text == null ? "" : org.apache.commons.text.StringEscapeUtils.escapeHtml4(text);
	}

	/**
	 * @return true if the text is HTML (starts with &lt;html&gt; or holds tags)
	 */
	public static boolean containsMarkup(String text) {
		// A tag needs a letter after "<" or "</", so "a < b" is not markup while "<b>" and "</p >"
		// are.
		return text != null && Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>").matcher(text).find();
	}

	public static String getContentType(String text) {
		return containsMarkup(text) ? "text/html" : "text/plain";
	}

	public static String guessContentType(String text) {
		return getContentType(text);
	}

	public static boolean containsLineBreak(String text) {
		return text != null && (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0);
	}

	/**
	 * @return the text of an HTML text: line breaks and paragraphs become line feeds, other tags
	 *         are dropped and entities resolved
	 */
	public static String htmlToText(String html) {
		if (html == null) {
			return null;
		}
		// Line breaks, paragraph ends and list items become line feeds before all tags are
		// dropped, or they would vanish with the tags; a list item gets "- " in front.
		String s = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p\\s*>", "\n").replaceAll("(?i)<li[^>]*>", "\n- ");
		s = s.replaceAll("<[^>]*>", "");
		// Entities are resolved only after the tags are gone, so an escaped "&lt;b&gt;" ends up as
		// the literal text <b> instead of being dropped as a tag.
		return org.apache.commons.text.StringEscapeUtils.unescapeHtml4(s).trim();
	}

	public static String stripHtml(String html) {
		return htmlToText(html);
	}

	public static String toPlainText(String html) {
		return htmlToText(html);
	}

	/**
	 * @return the body of an HTML text without the html, head and body tags
	 */
	public static String normalizeHtml(String html) {
		if (html == null) {
			return "";
		}
		// The head is removed together with its content, across lines; html and body tags are
		// removed but their content is kept.
		return html.replaceAll("(?is)<head>.*?</head>", "").replaceAll("(?i)</?(html|body)[^>]*>", "").trim();
	}

	/**
	 * @return the literal text with every occurrence of search replaced; null stays null
	 */
	public static String replace(String text, String search, String replacement) {
		// An empty search is refused because String.replace with "" would insert the replacement
		// between all characters.
		if (text == null || isEmpty(search)) {
			return text;
		}
		return text.replace(search, nullToEmpty(replacement));
	}

	public static String replaceAll(String text, String search, String replacement) {
		return replace(text, search, replacement);
	}

	public static String replaceLiteral(String text, String search, String replacement) {
		return replace(text, search, replacement);
	}

	/**
	 * @return the text with every occurrence of search replaced, e.g. replaceEvery(name, ":", "")
	 */
	public static String replaceEvery(String text, String search, String replacement) {
		return replace(text, search, replacement);
	}

	/**
	 * @return the copy's text: the name before the text, or the name with its {0} filled with the
	 *         text (e.g. "Kopie von {0}"), at most max characters
	 */
	public static String copyText(String name, String text, int max) {
		if (isEmpty(name)) {
			return truncate(text, max);
		}
		if (name.contains("{0}")) {
			// With name "Copy of {0}" and text "Report" the result is "Copy of Report"; with name
			// "Copy" it is "Copy Report"; either way it is cut to max.
			return truncate(name.replace("{0}", isEmpty(text) ? "" : text), max);
		}
		return truncate(isEmpty(text) ? name : name + " " + text, max);
	}

	/**
	 * @return the message of an exception for the user: HTML becomes text, null an empty text
	 */
	public static String formatMessage(String message) {
		return message == null ? "" : htmlToText(message);
	}

	// ------------------------------------------------------------------ dates

	private static SimpleDateFormat dateFormat(String pattern) {
		// A new format per call, because SimpleDateFormat must not be shared between threads;
		// non-lenient parsing rejects impossible dates such as day 31 of February instead of
		// rolling them over.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.GERMANY);
		format.setLenient(false);
		return format;
	}

	private static String format(String pattern, Date date) {
		return date == null ? "" : dateFormat(pattern).format(date);
	}

	/**
	 * @return the date of the whole text in the given pattern, or null
	 */
	private static Date parse(String pattern, String text) {
		if (isBlank(text)) {
			return null;
		}
		ParsePosition pos = new ParsePosition(0);
		Date date = dateFormat(pattern).parse(text.trim(), pos);
		// The parse must use up the whole trimmed text, so a date-time text is not read by a bare
		// date pattern with its time silently dropped.
		return date != null && pos.getIndex() == text.trim().length() ? date : null;
	}

	/**
	 * @return the date in the first pattern that reads the whole text, or null
	 */
	private static Date parseAny(String text) {
		for (String pattern : READ_PATTERNS) {
			// The first pattern whose parse uses up the whole text wins; a blank text gives null
			// in every round.
			Date date = parse(pattern, text);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/**
	 * @return the date as dd.MM.yyyy; null gives an empty text
	 */
	public static String formatDate(Date date) {
		return format(DATE_PATTERN, date);
	}

	/**
	 * @return the date of a text dd.MM.yyyy, or null if it is none
	 */
	public static Date parseDate(String text) {
		return parse(DATE_PATTERN, text);
	}

	public static String formatDateValue(Date date) {
		return formatDate(date);
	}

	public static String formatGermanDate(Date date) {
		return formatDate(date);
	}

	public static String toGermanDate(Date date) {
		return formatDate(date);
	}

	public static String toDateString(Date date) {
		return formatDate(date);
	}

	public static String dateToString(Date date) {
		return formatDate(date);
	}

	public static String formatDay(Date date) {
		return formatDate(date);
	}

	public static String formatDateText(Date date) {
		return formatDate(date);
	}

	public static String convertDate(Date date) {
		// Unlike formatDate, a null date gives null here.
		return formatDateOrNull(date);
	}

	public static String formatForStorage(Date date) {
		return formatDate(date);
	}

	public static Date parseGermanDate(String text) {
		return parseDate(text);
	}

	public static Date parseDateText(String text) {
		return parseDate(text);
	}

	public static Date parseDateValue(String text) {
		return parseDate(text);
	}

	/**
	 * @return the date as dd.MM.yy; null gives an empty text
	 */
	public static String formatShortDate(Date date) {
		// Two-digit year; null gives "".
		return format("dd.MM.yy", date);
	}

	/**
	 * @return the date and time as dd.MM.yyyy HH:mm; null gives an empty text
	 */
	public static String formatDateTime(Date date) {
		return format(DATE_TIME_PATTERN, date);
	}

	public static String format(Date date) {
		return formatDateTime(date);
	}

	/**
	 * @return the format of {@link #formatDateTime(Date)}
	 */
	public static DateFormat getDateTimeFormat() {
		return dateFormat(DATE_TIME_PATTERN);
	}

	public static Date parseDateTime(String text) {
		Date date = parse(DATE_TIME_PATTERN, text);
		// Texts not in dd.MM.yyyy HH:mm are tried against all READ_PATTERNS, so a stored time
		// stamp or a bare date is accepted as well.
		return date != null ? date : parseAny(text);
	}

	public static String formatTime(Date date) {
		return format("HH:mm", date);
	}

	/** The form of the 17 character date-time values: dd.MM.yyyy, HH:mm. */
	public static String formatShortDateTime(Date date) {
		return format("dd.MM.yyyy, HH:mm", date);
	}

	public static Date parseShortDateTime(String text) {
		return parse("dd.MM.yyyy, HH:mm", text);
	}

	/** The form of the 20 character date-time values: dd.MM.yyyy, HH:mm:ss. */
	public static String formatLongDateTime(Date date) {
		return format("dd.MM.yyyy, HH:mm:ss", date);
	}

	public static Date parseLongDateTime(String text) {
		return parse("dd.MM.yyyy, HH:mm:ss", text);
	}

	/**
	 * @return the date written out in the user's language, e.g. "3. März 2025"
	 */
	public static String formatDateLong(Date date) {
		// DateFormat.LONG in the user's locale from Messages writes the month as a word in that
		// language.
		return date == null ? "" : DateFormat.getDateInstance(DateFormat.LONG, Messages.getLocale2()).format(date);
	}

	public static String formatDateTimeLong(Date date) {
		return date == null ? ""
				: DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Messages.getLocale2()).format(date);
	}

	/**
	 * @return the date as yyyy-MM-dd; null gives null
	 */
	public static String formatIsoDate(Date date) {
		// Unlike formatDate, a null date gives null here.
		return date == null ? null : format(ISO_DATE_PATTERN, date);
	}

	public static String formatSqlDate(Date date) {
		return formatIsoDate(date);
	}

	public static Date parseIsoDate(String text) {
		return parse(ISO_DATE_PATTERN, text);
	}

	/**
	 * @return the date as yyyyMMdd, the internal form of date answers
	 */
	public static String toInternalDate(Date date) {
		// Four-digit year, two-digit month and day without separators; null gives null.
		return date == null ? null : format(INTERNAL_DATE_PATTERN, date);
	}

	public static String formatDbDate(Date date) {
		return toInternalDate(date);
	}

	public static Date parseInternalDate(String text) {
		return parse(INTERNAL_DATE_PATTERN, text);
	}

	public static Date parseStoredDate(String text) {
		return parseInternalDate(text);
	}

	/**
	 * @return the time stamp as yyyy-MM-dd HH:mm:ss, the stored form of points in time
	 */
	public static String formatStoredTimestamp(Date date) {
		return format(TIMESTAMP_PATTERN, date);
	}

	public static String toTimestampText(Date date) {
		return formatStoredTimestamp(date);
	}

	public static Date parseStoredTimestamp(String text) {
		return parse(TIMESTAMP_PATTERN, text);
	}

	public static Date parseTimestamp(String text) {
		return parse(TIMESTAMP_PATTERN, text);
	}

	/**
	 * @return the point in time as yyyy-MM-dd_HH-mm-ss, usable in file names
	 */
	public static String formatTimestamp(Date date) {
		// Dashes and an underscore instead of colons and a space, which some file systems refuse
		// in names.
		return format("yyyy-MM-dd_HH-mm-ss", date);
	}

	public static String formatTimestamp(Timestamp timestamp) {
		// The Timestamp overload writes dd.MM.yyyy HH:mm:ss, not the file-name form of the Date
		// overload; it is chosen by the argument's static type, and fractions below a millisecond
		// are dropped.
		return format("dd.MM.yyyy HH:mm:ss", timestamp);
	}

	/**
	 * @return the date of a text in any of the stored forms, or null
	 */
	public static Date toDate(String text) {
		return parseAny(text);
	}

	public static Date parseDbDate(String text) {
		return parseAny(text);
	}

	public static Date parseBoundDate(String text) {
		return parseAny(text);
	}

	/**
	 * @return the milliseconds of a date text in any stored form, 0 for none
	 */
	public static long toEpochMillis(String text) {
		Date date = parseAny(text);
		// No date, an unreadable text included, gives 0, the same value as the epoch itself.
		return date == null ? 0L : date.getTime();
	}

	public static Date toDate(Instant instant) {
		return instant == null ? null : Date.from(instant);
	}

	public static Date toDateTime(Instant instant) {
		return toDate(instant);
	}

	public static Date toLocalDateTime(Instant instant) {
		return toDate(instant);
	}

	public static String formatInstant(Instant instant) {
		return formatDateTime(toDate(instant));
	}

	/**
	 * @return a calendar of now, with the fields below the given one (e.g. Calendar.MINUTE) set to
	 *         zero
	 */
	public static Calendar createCalendar(int field) {
		Calendar calendar = Calendar.getInstance();
		// With Calendar.MINUTE the seconds and milliseconds become 0; see clearBelow.
		clearBelow(calendar, field);
		return calendar;
	}

	/**
	 * @return the date as dd.MM.yyyy, or null for none
	 */
	public static String formatDateOrNull(Date date) {
		return date == null ? null : formatDate(date);
	}

	/**
	 * @return a calendar the given number of years from today, at the start of the day
	 */
	public static Calendar getFutureCalendar(int years) {
		Calendar calendar = createCalendar(Calendar.DAY_OF_MONTH);
		// DAY_OF_MONTH keeps the date and clears the time, then the years are added; a negative
		// count goes back.
		calendar.add(Calendar.YEAR, years);
		return calendar;
	}

	/**
	 * Sets the calendar to the date (now for null), with the fields below the given one set to
	 * zero.
	 */
	public static void setDate(Calendar calendar, int field, Date date) {
		// A null date means now, so a chooser without a value starts on today.
		calendar.setTime(date == null ? new Date() : date);
		clearBelow(calendar, field);
	}

	public static void initDateChooser(Calendar calendar, int field, Date date) {
		setDate(calendar, field, date);
	}

	/**
	 * Sets the fields of the calendar below the given one (e.g. Calendar.MINUTE) to zero.
	 */
	public static void truncate(Calendar calendar, int field) {
		clearBelow(calendar, field);
	}

	public static void adjustCalendar(Calendar calendar, int field, Date date) {
		setDate(calendar, field, date);
	}

	private static void clearBelow(Calendar calendar, int field) {
		// The fields in order from largest to smallest; the given field's position decides how
		// many of them stay.
		int[] fields = { Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
				Calendar.MILLISECOND };
		int kept;
		switch (field) {
		case Calendar.YEAR:
			// kept is the number of leading fields that stay: for YEAR everything from the month
			// down is reset, giving the first day of the year at midnight.
			kept = 0;
			break;
		case Calendar.MONTH:
			kept = 1;
			break;
		case Calendar.DAY_OF_MONTH:
			kept = 2;
			break;
		case Calendar.HOUR:
		// HOUR and HOUR_OF_DAY are treated alike; both keep the hour.
		case Calendar.HOUR_OF_DAY:
			kept = 3;
			break;
		case Calendar.MINUTE:
			kept = 4;
			break;
		case Calendar.SECOND:
			kept = 5;
			break;
		default:
			// Any other field, MILLISECOND included, clears nothing.
			kept = fields.length;
		}
		for (int i = kept; i < fields.length; i++) {
			// Day of month starts at 1, so it is set to 1, not 0; the other fields, the month
			// included, start at 0.
			calendar.set(fields[i], fields[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
		}
	}

	/**
	 * @return the point in time one month later (the monthly repetition of jobs)
	 */
	public static Instant plusOneMonth(Instant instant) {
		// plusMonths keeps the day where the next month has it and otherwise takes its last day,
		// so the 31st becomes the 30th in a 30-day month; the system zone decides which day an
		// instant falls on.
		return instant.atZone(ZoneId.systemDefault()).plusMonths(1).toInstant();
	}

	/**
	 * @return true if the point in time lies on the last day of its month
	 */
	public static boolean isEndOfMonth(Instant instant) {
		if (instant == null) {
			return false;
		}
		ZonedDateTime time = instant.atZone(ZoneId.systemDefault());
		// lengthOfMonth accounts for leap years, so the 28th of February is the end of the month
		// only outside leap years.
		return time.getDayOfMonth() == time.toLocalDate().lengthOfMonth();
	}

	/**
	 * @return true if a monthly date near the end of the month has to be moved to the last day
	 */
	public static boolean needsAdjustment(Instant instant) {
		// True for days 28 to 30 when the month is longer, e.g. the 30th of a 31-day month; the
		// last day itself and days before the 28th give false.
		return instant.atZone(ZoneId.systemDefault()).getDayOfMonth() >= 28 && !isEndOfMonth(instant);
	}

	/**
	 * @return the same time on the last day of the month
	 */
	public static Instant adjust(Instant instant) {
		ZonedDateTime time = instant.atZone(ZoneId.systemDefault());
		// The time of day stays; only the day moves to the month's last.
		return time.withDayOfMonth(time.toLocalDate().lengthOfMonth()).toInstant();
	}

	public static Instant minusMonths(Instant instant, int months) {
		return instant.atZone(ZoneId.systemDefault()).minusMonths(months).toInstant();
	}

	// ------------------------------------------------------------------ durations and sizes

	/**
	 * @return the seconds as h:mm:ss, or m:ss below an hour
	 */
	public static String formatSeconds(long seconds) {
		// Sign and value are split so the parts are formatted positive: -65 gives "-1:05", 125
		// gives "2:05", 3725 gives "1:02:05".
		long s = Math.abs(seconds);
		String sign = seconds < 0 ? "-" : "";
		if (s >= 3600) {
			return String.format("%s%d:%02d:%02d", sign, s / 3600, (s / 60) % 60, s % 60);
		}
		return String.format("%s%d:%02d", sign, s / 60, s % 60);
	}

	public static String formatDuration(long seconds) {
		return formatSeconds(seconds);
	}

	public static String formatDuration(Long seconds) {
		return seconds == null ? "" : formatSeconds(seconds);
	}

	public static String formatDuration(double seconds) {
		// Rounded to whole seconds first, so 59.6 gives "1:00".
		return formatSeconds(Math.round(seconds));
	}

	/**
	 * @return the byte count with the units B, KB, MB, GB
	 */
	public static String formatFileSize(long bytes) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = bytes;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or TB is reached; Math.abs lets negative
		// counts scale too.
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Plain bytes are written as the exact count, larger units with one decimal: 1536 gives
		// 1.5 KB in the user's number format, 512 gives "512 B".
		return (unit == 0 ? String.valueOf(bytes) : formatDecimal(value, 1)) + " " + units[unit];
	}

	public static String formatSize(long bytes) {
		return formatFileSize(bytes);
	}

	/**
	 * @return the megabytes as a memory size, e.g. "1.024 MB"
	 */
	public static String formatMemorySize(float megabytes) {
		// Rounded to whole megabytes, then grouped in the user's locale, so 1024.4 gives "1.024
		// MB" in German.
		return formatNumber((long) Math.round(megabytes)) + " MB";
	}

	// ------------------------------------------------------------------ numbers

	private static DecimalFormat decimalFormat(int minDigits, int maxDigits) {
		// Each call builds a new format in the user's locale from Messages; minDigits forces
		// decimals and maxDigits limits them: with (0, 2) 1.5 gives "1,5" in German, with (2, 2)
		// "1,50".
		DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Messages.getLocale2());
		format.setMinimumFractionDigits(minDigits);
		format.setMaximumFractionDigits(maxDigits);
		return format;
	}

	/**
	 * @return the number format of the user's language (with grouping, up to three decimals)
	 */
	public static NumberFormat getNumberFormat() {
		return NumberFormat.getNumberInstance(Messages.getLocale2());
	}

	/**
	 * @return the format of the numbers of results: up to two decimals
	 */
	public static DecimalFormat getResultNumberFormat() {
		return decimalFormat(0, 2);
	}

	public static DecimalFormat getNumberFormatter() {
		return decimalFormat(0, 2);
	}

	public static DecimalFormat getDecimalFormatter() {
		return decimalFormat(0, 2);
	}

	public static DecimalFormat getDecimalFormat() {
		return decimalFormat(0, 2);
	}

	public static DecimalFormat decimalFormat() {
		// Always exactly two decimals, unlike getDecimalFormat, which drops trailing zeros.
		return decimalFormat(2, 2);
	}

	public static DecimalFormat getPreciseDecimalFormat() {
		return decimalFormat(0, 6);
	}

	/**
	 * @return the format of running numbers in file names: three digits at least
	 */
	public static DecimalFormat getFileNumberFormat() {
		// Pads to three digits but never cuts: 7 gives "007", 1234 gives "1234".
		return new DecimalFormat("000");
	}

	public static NumberFormat getPercentFormat() {
		NumberFormat format = NumberFormat.getPercentInstance(Messages.getLocale2());
		// At most one decimal: 0.1234 gives 12.3 percent in the locale's form.
		format.setMaximumFractionDigits(1);
		return format;
	}

	/**
	 * @return the fraction as percentage, e.g. 0.25 as "25 %"
	 */
	public static String formatPercent(double fraction) {
		return getPercentFormat().format(fraction);
	}

	/**
	 * @return the number with up to two decimals
	 */
	public static String formatDecimal(double d) {
		return decimalFormat(0, 2).format(d);
	}

	/**
	 * @return the number with up to the given number of decimals
	 */
	public static String formatDecimal(double d, int decimals) {
		return decimalFormat(0, decimals).format(d);
	}

	public static String toDecimalString(double d) {
		return formatDecimal(d);
	}

	public static String toDecimalString(Double d) {
		return d == null ? "" : formatDecimal(d);
	}

	/**
	 * @return the number with up to two decimals, e.g. 4 or 1,75
	 */
	public static String formatNumber(double d) {
		return decimalFormat(0, 2).format(d);
	}

	public static String formatNumber(Double d) {
		return d == null ? "" : formatNumber(d.doubleValue());
	}

	public static String formatNumber(double d, int decimals) {
		// Exactly the given number of decimals, padded with zeros.
		return decimalFormat(decimals, decimals).format(d);
	}

	public static String formatNumber(float f) {
		return formatDecimal(f, 1);
	}

	public static String formatNumber(int i) {
		// This int overload writes no grouping, unlike the long overload below; which one runs
		// depends on the argument's static type.
		return Integer.toString(i);
	}

	/**
	 * @return the whole number with grouping, e.g. 1.234.567
	 */
	public static String formatNumber(long l) {
		return NumberFormat.getIntegerInstance(Messages.getLocale2()).format(l);
	}

	public static String formatGrouped(long l) {
		return formatNumber(l);
	}

	/**
	 * @return the largest number of the given digits, e.g. 999 for 3
	 */
	public static Long maxForDigits(int digits) {
		// maxForDigits(3) is 10^3 - 1 = 999.
		return Long.valueOf(powerOfTen(digits) - 1);
	}

	/**
	 * @return the digits of the largest number, the reverse of {@link #maxForDigits(int)}; 0 for
	 *         none
	 */
	public static long toDisplayRange(Long max) {
		// digitCount(999) is 3, so toDisplayRange(maxForDigits(n)) gives n back.
		return max == null ? 0L : digitCount(max);
	}

	public static String formatDouble(double d) {
		return formatDecimal(d);
	}

	public static String formatDouble(Double d) {
		return d == null ? "" : formatDecimal(d);
	}

	public static String formatFloat(float f) {
		return formatDecimal(f);
	}

	public static String formatFourDecimals(double d) {
		// Locale.ROOT always writes a dot, whatever the user's language.
		return String.format(Locale.ROOT, "%.4f", d);
	}

	/**
	 * @return the pattern of a number editor with as many decimals as the step has
	 */
	public static String decimalPattern(double step) {
		// stripTrailingZeros removes zeros that add no digit: step 0.25 gives "0.00", step 0.50
		// gives "0.0", and step 10, written plainly as "10", gives "0".
		String plain = java.math.BigDecimal.valueOf(step).stripTrailingZeros().toPlainString();
		int dot = plain.indexOf('.');
		return dot < 0 ? "0" : "0." + "0".repeat(plain.length() - dot - 1);
	}

	/**
	 * @return the number of decimal digits of the whole number (without sign)
	 */
	public static int digitCount(long l) {
		return Long.toString(Math.abs(l)).length();
	}

	public static int countDigits(long l) {
		return digitCount(l);
	}

	/**
	 * @return the sum of the numbers: the count of the cases that they count (a chart's N)
	 */
	public static int countDigits(List<? extends Number> numbers) {
		int count = 0;
		for (Number n : numbers) {
			if (n != null) {
				// Null entries are skipped; other values are cut to int.
				count += n.intValue();
			}
		}
		return count;
	}

	/**
	 * A zero or negative exponent gives 1.
	 */
	public static long powerOfTen(int exponent) {
		long result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= 10;
		}
		return result;
	}

	public static boolean isFlagSet(int flags, int flag) {
		// All bits of flag must be set, not just one: isFlagSet(6, 2) is true, isFlagSet(4, 6)
		// false; a flag of 0 always counts as set.
		return (flags & flag) == flag;
	}

	/**
	 * @return the whole number of the text, or null if it is none
	 */
	public static Integer parseInteger(String s) {
		if (isBlank(s)) {
			return null;
		}
		try {
			// Only whole numbers after trimming: " 42 " gives 42, "4.2" and "42a" give null.
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer parseIntOrNull(String s) {
		return parseInteger(s);
	}

	public static Integer parseIntegerOrNull(String s) {
		return parseInteger(s);
	}

	public static Integer toInteger(String s) {
		return parseInteger(s);
	}

	public static Integer toIntegerOrNull(String s) {
		return parseInteger(s);
	}

	public static Integer toInteger(Object o) {
		// Numbers are cut to int, so 3.9 gives 3; anything else is read through its text.
		return o instanceof Number ? Integer.valueOf(((Number) o).intValue()) : parseInteger(o == null ? null : o.toString());
	}

	/**
	 * @return the whole number of the text, 0 if it is none
	 */
	public static int toInt(String s) {
		Integer i = parseInteger(s);
		// 0 stands for a real zero and an unreadable text alike.
		return i == null ? 0 : i;
	}

	public static int toInt(Object o) {
		Integer i = toInteger(o);
		return i == null ? 0 : i;
	}

	public static int toIntOrZero(Object o) {
		return toInt(o);
	}

	/**
	 * @return the whole number of a number or text, 0 if it is none
	 */
	public static long toLong(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		if (o == null || isBlank(o.toString())) {
			return 0L;
		}
		try {
			// Only whole-number texts count: "12.0" gives 0.
			return Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static boolean isNumeric(String s) {
		if (isBlank(s)) {
			return false;
		}
		try {
			// A comma is read as decimal point, so "1,5" counts as a number; Double.parseDouble
			// also accepts forms like "1e3".
			Double.parseDouble(s.trim().replace(',', '.'));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @param defaultValue the value for an empty text
	 * @return true for "true", "t", "yes", "y", "ja", "j", "1"
	 */
	public static boolean parseBoolean(String s, boolean defaultValue) {
		if (isBlank(s)) {
			return defaultValue;
		}
		// Any other non-blank text gives false, not the default; case is ignored, so "JA" is true.
		String v = s.trim().toLowerCase(Locale.ROOT);
		return v.equals("true") || v.equals("t") || v.equals("yes") || v.equals("y") || v.equals("ja") || v.equals("j")
				|| v.equals("1");
	}

	public static boolean parseFlag(String s) {
		return parseBoolean(s, false);
	}

	/**
	 * @return the version "a.b.c" as one number a*10000 + b*100 + c; 0 for none
	 */
	public static int parseVersion(String version) {
		if (isBlank(version)) {
			return 0;
		}
		// Splits at every run of non-digits, so "v2.10.3-beta" gives "", 2, 10 and 3; the empty
		// first part is skipped below.
		String[] parts = version.trim().split("[^0-9]+");
		int result = 0;
		int count = 0;
		for (String part : parts) {
			if (part.isEmpty()) {
				continue;
			}
			if (count == 3) {
				break;
			}
			// Each part takes two decimal places: "2.10.3" gives 2*10000 + 10*100 + 3 = 21003; a
			// part longer than two digits keeps its first two, so 123 counts as 12.
			result = result * 100 + Math.min(99, Integer.parseInt(part.length() > 2 ? part.substring(0, 2) : part));
			count++;
		}
		// Missing parts count as 0: "1.2" gives 10200.
		for (; count < 3; count++) {
			result *= 100;
		}
		return result;
	}

	public static int versionToInt(String version) {
		return parseVersion(version);
	}

	/**
	 * @return true if the versions differ in their first (major) number, so that one cannot be
	 *         updated to the other automatically
	 */
	public static boolean compareVersions(String running, String offered) {
		// Only the major number is compared: 21003/10000 = 2, so "2.10.3" and "2.0" give false,
		// "2.0" and "3.0" give true.
		return parseVersion(running) / 10000 != parseVersion(offered) / 10000;
	}

	// ------------------------------------------------------------------ labels

	private static String letters(int index, boolean upper) {
		StringBuilder sb = new StringBuilder();
		int i = index;
		do {
			// Works like bijective base 26: subtracting 1 after the division makes 25 give Z, 26
			// give AA and 27 give AB, with no letter standing for zero.
			sb.insert(0, (char) ((upper ? 'A' : 'a') + i % 26));
			i = i / 26 - 1;
		} while (i >= 0);
		return sb.toString();
	}

	/**
	 * @return the labels A, B, C ... (after Z: AA, AB ...)
	 */
	public static List<String> createLabels(int count) {
		return createLabels(count, true);
	}

	/**
	 * @param letters whether the labels are letters (A, B ...) instead of numbers (1, 2 ...)
	 */
	public static List<String> createLabels(int count, boolean letters) {
		List<String> result = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Letters count from index 0 and numbers from 1, so the first label is "A" or "1".
			result.add(letters ? letters(i, true) : String.valueOf(i + 1));
		}
		return result;
	}

	public static List<String> abbreviations(int count) {
		return createLabels(count, true);
	}

	/**
	 * @param letters whether the codes are letters (a, b ...) instead of numbers (1, 2 ...)
	 */
	public static List<String> numberedList(int count, boolean letters) {
		List<String> result = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Like createLabels, but the letters are lowercase.
			result.add(letters ? letters(i, false) : String.valueOf(i + 1));
		}
		return result;
	}

	public static List<String> numberedCodes(int count, boolean letters) {
		return numberedList(count, letters);
	}

	public static List<String> createAnswerCodes(int count) {
		return numberedList(count, true);
	}

	/**
	 * @return the numbers 1 to count as texts
	 */
	public static List<String> sequence(int count) {
		return numberedList(count, false);
	}

	// ------------------------------------------------------------------ joining

	/**
	 * @return the texts of the elements, given by the formatter, joined by the separator
	 */
	public static String join(Iterable<?> items, String separator, Formatter formatter) {
		StringBuilder sb = new StringBuilder();
		// A null collection gives an empty text; null elements are written as "null" when no
		// formatter is given.
		if (items == null) {
			return "";
		}
		for (Object item : items) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(formatter == null ? String.valueOf(item) : formatter.format(item));
		}
		return sb.toString();
	}

	public static String formatAndJoin(Iterable<?> items, String separator, Formatter formatter) {
		return join(items, separator, formatter);
	}

	public static String join(Iterable<?> items, Formatter formatter, String separator) {
		return join(items, separator, formatter);
	}

	public static String join(Iterable<?> items, String separator) {
		return join(items, separator, (Formatter) null);
	}

	/**
	 * Joins the texts of the elements, the last two by lastSeparator, e.g. "a, b und c".
	 *
	 * @param skipEmpty whether elements with an empty text are left out
	 */
	public static String join(Iterable<?> items, String separator, String lastSeparator, boolean skipEmpty, Formatter formatter) {
		List<String> texts = new ArrayList<>();
		if (items != null) {
			for (Object item : items) {
				String text = formatter == null ? String.valueOf(item) : formatter.format(item);
				// With skipEmpty, elements whose text is null or "" are left out before joining,
				// so no doubled separators appear.
				if (!skipEmpty || !isEmpty(text)) {
					texts.add(text);
				}
			}
		}
		return joinTexts(texts, separator, lastSeparator);
	}

	/**
	 * Joins the elements from the index start on, each put into the pattern as {0} (a
	 * MessageFormat), the last two joined by lastSeparator.
	 *
	 * @param skipEmpty whether elements with an empty text are left out
	 */
	public static String join(Collection<?> items, int start, String pattern, String separator, String lastSeparator, boolean skipEmpty) {
		List<String> texts = new ArrayList<>();
		int index = 0;
		for (Object item : items) {
			// start counts elements, not texts: the first start elements are skipped even if they
			// are empty.
			if (index++ < start) {
				continue;
			}
			String text = item == null ? "" : item.toString();
			if (skipEmpty && isEmpty(text)) {
				continue;
			}
			// The pattern is a MessageFormat, so "[{0}]" gives "[a]" for a; an apostrophe in the
			// pattern quotes and must be doubled to appear.
			texts.add(MessageFormat.format(pattern, text));
		}
		return joinTexts(texts, separator, lastSeparator);
	}

	public static String joinFormatted(Collection<?> items, int start, String pattern, String separator, String lastSeparator, boolean skipEmpty) {
		return join(items, start, pattern, separator, lastSeparator, skipEmpty);
	}

	public static String formatEnumeration(Collection<?> items, int start, String pattern, String separator, String lastSeparator, boolean skipEmpty) {
		return join(items, start, pattern, separator, lastSeparator, skipEmpty);
	}

	public static String formatList(Collection<?> items, int start, String pattern, String separator, String lastSeparator, boolean skipEmpty) {
		return join(items, start, pattern, separator, lastSeparator, skipEmpty);
	}

	public static String joinItems(Collection<?> items, int start, String pattern, String separator, String lastSeparator, boolean skipEmpty) {
		return join(items, start, pattern, separator, lastSeparator, skipEmpty);
	}

	public static String joinList(Collection<?> items, int start, String pattern, String separator, String lastSeparator, boolean skipEmpty) {
		return join(items, start, pattern, separator, lastSeparator, skipEmpty);
	}

	public static String joinQuoted(Collection<?> items, int start, String pattern, String separator, String lastSeparator, boolean skipEmpty) {
		return join(items, start, pattern, separator, lastSeparator, skipEmpty);
	}

	private static String joinTexts(List<String> texts, String separator, String lastSeparator) {
		StringBuilder sb = new StringBuilder();
		// The last separator goes only before the last text: a, b, c with ", " and " and " give
		// "a, b and c"; two texts give "a and b"; one text gets no separator.
		for (int i = 0; i < texts.size(); i++) {
			if (i > 0) {
				sb.append(i == texts.size() - 1 ? lastSeparator : separator);
			}
			sb.append(texts.get(i));
		}
		return sb.toString();
	}

	/**
	 * @return one "?" per number, joined by commas, for an SQL IN list whose numbers the caller binds
	 */
	public static String joinWithCommas(Collection<? extends Number> numbers) {
		// Only question marks are written; the numbers themselves must be bound in the same order.
		return placeholders(numbers);
	}

	public static String toInList(Collection<? extends Number> numbers) {
		return joinWithCommas(numbers);
	}

	public static String joinNumbers(Collection<? extends Number> numbers) {
		return joinWithCommas(numbers);
	}

	/**
	 * @return one "?" per element, joined by commas, for an SQL IN list
	 */
	public static String placeholders(Collection<?> values) {
		// Three values give "?,?,?"; an empty collection gives "".
		return String.join(",", java.util.Collections.nCopies(values.size(), "?"));
	}

	public static String toPlaceholders(Collection<?> values) {
		return placeholders(values);
	}

	/**
	 * Joins texts given per language: with several languages (and multilingual questionnaires)
	 * each text is marked with its language code, e.g. "de: 12, en: 13".
	 */
	public static String joinPerLanguage(List<Language> languages, List<String> texts, boolean multilingual) {
		// With a single language, or when not multilingual, the texts are joined without codes.
		if (!multilingual || languages.size() <= 1) {
			return String.join(", ", texts);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < texts.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			// Texts and languages are paired by index; texts beyond the languages get no code.
			if (i < languages.size()) {
				sb.append(languages.get(i).getTwoLetterCode()).append(": ");
			}
			sb.append(texts.get(i));
		}
		return sb.toString();
	}

	/**
	 * Null texts become empty ones before joining, so no "null" appears.
	 */
	public static String joinLanguageTexts(List<Language> languages, List<String> texts, boolean multilingual) {
		// A language without a text (null) shows an empty text.
		return joinPerLanguage(languages, texts.stream().map(Stuff::nullToEmpty).toList(), multilingual);
	}

	public static String joinQuestionnaireIds(List<Language> languages, List<String> ids, boolean multilingual) {
		return joinPerLanguage(languages, ids, multilingual);
	}

	public static String joinQuestionnaireIds(Collection<Integer> ids, List<Language> languages, boolean multilingual) {
		List<String> texts = new ArrayList<>();
		for (Integer id : ids) {
			texts.add(String.valueOf(id));
		}
		return joinPerLanguage(languages, texts, multilingual);
	}

	/**
	 * Joins the labels of the questionnaires of several languages, each marked with its name.
	 */
	public static String joinLabels(List<?> labels, List<?> names, boolean multilingual) {
		// Same pairing as joinPerLanguage, with the given names instead of language codes; a
		// single label is written without a name.
		if (!multilingual || labels.size() <= 1) {
			return join(labels, ", ");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < labels.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			if (i < names.size()) {
				sb.append(names.get(i)).append(": ");
			}
			sb.append(labels.get(i));
		}
		return sb.toString();
	}

	/**
	 * @return the map as lines key=value (sorted by key), see {@link #stringToMap(String)}
	 */
	public static String mapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		// A TreeMap copy sorts by key, so the same map always gives the same text.
		for (Map.Entry<String, String> entry : new java.util.TreeMap<>(map).entrySet()) {
			// An "=" in a key is written as backslash and "=", since stringToMap splits each line
			// at the first unescaped "="; values need no such escape, because everything after
			// that point is the value.
			sb.append(escapeEntry(entry.getKey()).replace("=", "\\=")).append('=').append(escapeEntry(entry.getValue()))
					.append('\n');
		}
		return sb.toString();
	}

	public static String formatMap(Map<String, String> map) {
		return mapToString(map);
	}

	/**
	 * @return the map of a text written by {@link #mapToString(Map)}
	 */
	public static Map<String, String> stringToMap(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		if (isEmpty(text)) {
			return map;
		}
		// Lines written by mapToString hold no raw line feed, since escapeEntry writes it as
		// backslash and n.
		for (String line : text.split("\n")) {
			int eq = -1;
			for (int i = 0; i < line.length(); i++) {
				// A backslash skips the next character, so an escaped "=" in the key is not taken
				// as the split point.
				if (line.charAt(i) == '\\') {
					i++;
				} else if (line.charAt(i) == '=') {
					eq = i;
					break;
				}
			}
			// A line without "=", such as an empty one, is skipped.
			if (eq < 0) {
				continue;
			}
			// A key met twice keeps the later value.
			map.put(unescapeEntry(line.substring(0, eq)), unescapeEntry(line.substring(eq + 1)));
		}
		return map;
	}

	public static Map<String, String> parseMap(String text) {
		return stringToMap(text);
	}

	private static String escapeEntry(String s) {
		// Backslashes are doubled first; doing it after the other replacements would also double
		// the backslashes just written for line feeds and returns.
		return nullToEmpty(s).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescapeEntry(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char next = s.charAt(++i);
				// Backslash n and backslash r give line feed and return, any other escaped
				// character stands for itself, so a doubled backslash gives one and an escaped "="
				// gives "="; a lone backslash at the end is kept.
				sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ CSV and splitting

	/**
	 * @return the value for a CSV file: in text delimiters (doubled inside) where it holds a
	 *         delimiter, a text delimiter or a line feed
	 */
	public static String escapeCsv(String columnDelimiter, String textDelimiter, String value) {
		return quoteCsvValue(columnDelimiter, textDelimiter, value, false);
	}

	/**
	 * @param force whether the value is put in text delimiters in any case
	 */
	public static String quoteCsvValue(String columnDelimiter, String textDelimiter, String value, boolean force) {
		String v = nullToEmpty(value);
		// Quoting is needed for a value holding the column delimiter, the text delimiter or a line
		// break; empty delimiters are not tested.
		boolean needed = force || (!isEmpty(columnDelimiter) && v.contains(columnDelimiter))
				|| (!isEmpty(textDelimiter) && v.contains(textDelimiter)) || v.contains("\n") || v.contains("\r");
		// Without a text delimiter the value cannot be quoted and is returned as it is.
		if (!needed || isEmpty(textDelimiter)) {
			return v;
		}
		// Text delimiters inside are doubled: say "hi" with a double quote as delimiter becomes
		// "say ""hi""".
		return textDelimiter + v.replace(textDelimiter, textDelimiter + textDelimiter) + textDelimiter;
	}

	public static String quote(String value, String textDelimiter, String columnDelimiter) {
		return quoteCsvValue(columnDelimiter, textDelimiter, value, false);
	}

	/**
	 * Splits a CSV line at the separator; parts in quote characters may hold separators and
	 * doubled quote characters.
	 *
	 * @return the parts, or null if a quote is not closed (the record goes on in the next line)
	 */
	public static String[] splitCsvLine(String line, char separator, char quote) {
		List<String> parts = new ArrayList<>();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == quote) {
					// Inside quotes a doubled quote is one literal quote; a single quote ends the
					// quoted run.
					if (i + 1 < line.length() && line.charAt(i + 1) == quote) {
						part.append(quote);
						i++;
					} else {
						quoted = false;
					}
				} else {
					part.append(c);
				}
			} else if (c == quote) {
				// A quote may open anywhere in a part; the text around the quoted run is kept, so
				// a"b;c"d gives ab;cd as one part.
				quoted = true;
			} else if (c == separator) {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		if (quoted) {
			// An unclosed quote returns null so the caller can add the next line and split again;
			// a;"b;c";"d""e" gives a, b;c and d"e.
			return null;
		}
		// The last part is added after the loop, so a line ending in the separator gives an empty
		// last part, and an empty line gives one empty part.
		parts.add(part.toString());
		return parts.toArray(new String[0]);
	}

	/**
	 * Like {@link #splitCsvLine(String, char, char)}, but an unclosed quote runs to the end.
	 */
	public static String[] splitLine(String line, char separator, char quote) {
		String[] parts = splitCsvLine(line, separator, quote);
		// Appending a quote closes the open run, so the rest of the line, separators included,
		// becomes the last part.
		return parts != null ? parts : splitCsvLine(line + quote, separator, quote);
	}

	public static String[] split(String line, char separator, char quote) {
		return splitLine(line, separator, quote);
	}

	public static String[] splitQuoted(String line, char separator, char quote) {
		return splitLine(line, separator, quote);
	}

	public static String[] splitEscaped(String line, char separator, char quote) {
		return splitLine(line, separator, quote);
	}

	/**
	 * @return the parts of the text between the separators, trimmed; none for an empty text
	 */
	public static String[] split(String text, String separator) {
		if (isBlank(text)) {
			return new String[0];
		}
		// Empty parts are kept: "a,,b" gives a, an empty part and b, and a trailing separator
		// gives a trailing empty part.
		String[] parts = text.split(Pattern.quote(separator), -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/** Marks the start and the end of a verbatim segment (shown as written, markup not parsed). */
	public static final String VERBATIM_MARKER = "\ufb16\ufef5\ua77d";

	/** A formula tag ([math] or [mathml], with or without options). */
	private static final Pattern FORMULA_TAG = Pattern.compile("\\[math(ml)?[ \\]]", Pattern.CASE_INSENSITIVE);

	/**
	 * Splits the text at the verbatim markers, which stand in pairs; an unclosed marker runs to
	 * the end.
	 *
	 * @return the segments in order, each with true where its markup is parsed (outside the
	 *         markers) and false where it is shown verbatim (inside a pair); a text without markers
	 *         is one segment
	 */
	public static List<Pair<String, Boolean>> splitSegments(String text) {
		List<Pair<String, Boolean>> segments = new ArrayList<>();
		boolean parsed = true;
		int start = 0;
		// Every marker toggles between parsed and verbatim: with M standing for the marker,
		// "xMyMz" gives x parsed, y verbatim and z parsed; "My" starts with an empty parsed
		// segment.
		int marker = text.indexOf(VERBATIM_MARKER);
		while (marker >= 0) {
			segments.add(Pair.of(text.substring(start, marker), parsed));
			parsed = !parsed;
			start = marker + VERBATIM_MARKER.length();
			marker = text.indexOf(VERBATIM_MARKER, start);
		}
		// The text after the last marker is always added, so a text ending in a marker ends with
		// an empty segment.
		segments.add(Pair.of(text.substring(start), parsed));
		return segments;
	}

	/**
	 * @return the text without its verbatim markers
	 */
	public static String unwrapMarkers(String text) {
		return text.replace(VERBATIM_MARKER, "");
	}

	/**
	 * @param formulas whether a formula tag also keeps the piece whole
	 * @return true if the piece must not be split at its spaces: it holds a verbatim marker, or
	 *         (if asked) a formula tag
	 */
	public static boolean isUnsplittable(String piece, boolean formulas) {
		// FORMULA_TAG needs "]" or a space right after math or mathml, so "[mathematics]" does not
		// count.
		return piece.contains(VERBATIM_MARKER) || (formulas && FORMULA_TAG.matcher(piece).find());
	}

	// ------------------------------------------------------------------ lists

	/**
	 * Moves the elements at the (ascending) indices one place up.
	 */
	public static void moveUp(List list, int[] indices) {
		// Indices must be ascending, so an element moved up is never moved again and neighbours
		// keep their order: moving 1 and 2 of A, B, C gives B, C, A. Index 0 and indices past the
		// end are ignored.
		for (int index : indices) {
			if (index > 0 && index < list.size()) {
				list.add(index - 1, list.remove(index));
			}
		}
	}

	/**
	 * Moves the elements at the (ascending) indices one place down.
	 */
	public static void moveDown(List list, int[] indices) {
		// Walking from the last index keeps the order of neighbours moved together; the last
		// element cannot move down and is skipped.
		for (int i = indices.length - 1; i >= 0; i--) {
			int index = indices[i];
			if (index >= 0 && index < list.size() - 1) {
				list.add(index + 1, list.remove(index));
			}
		}
	}

	/**
	 * Moves the elements at the indices one place up, as the up button of a list moves its selected
	 * entries; an entry at the top, or right below one that can't move, stays.
	 */
	public static <T> void removeIndices(List<T> list, int[] indices) {
		// The indices are sorted on a copy, so the caller's array stays as it is.
		int[] sorted = indices.clone();
		Arrays.sort(sorted);
		int top = 0;
		for (int index : sorted) {
			// top is the first place a moved entry may reach; an entry at the top, or blocked
			// right below one, raises top instead. For A, B, C, D with indices 0, 1 and 3, A and B
			// stay and D moves above C, giving A, B, D, C.
			if (index > top && index < list.size()) {
				list.add(index - 1, list.remove(index));
			} else {
				top = Math.max(top, index + 1);
			}
		}
	}

	/**
	 * Moves the elements at the indices one place down, as the down button of a list moves its
	 * selected entries; an entry at the bottom, or right above one that can't move, stays.
	 */
	public static <T> void retainIndices(List<T> list, int[] indices) {
		int[] sorted = indices.clone();
		Arrays.sort(sorted);
		int bottom = list.size() - 1;
		for (int i = sorted.length - 1; i >= 0; i--) {
			int index = sorted[i];
			// bottom works like top in removeIndices from the other end: for A, B, C, D with
			// indices 0, 2 and 3, C and D stay and A moves below B, giving B, A, C, D.
			if (index >= 0 && index < bottom) {
				list.add(index + 1, list.remove(index));
			} else {
				bottom = Math.min(bottom, index - 1);
			}
		}
	}

	/**
	 * @return the languages of candidates, each once, without null
	 */
	public static List<Language> filter(List<Language> list, List<? extends Language> candidates) {
		List<Language> result = new ArrayList<>();
		for (Language language : candidates) {
			// Duplicates are found by equals, so the first of equal languages keeps its place.
			if (language != null && !result.contains(language)) {
				result.add(language);
			}
		}
		return result;
	}

	/**
	 * Adds the elements that the list does not hold yet.
	 */
	public static <T> void addAll(List<T> list, List<? extends T> elements) {
		for (T element : elements) {
			// Membership is tested by equals, so duplicates within elements are added only once as
			// well.
			if (!list.contains(element)) {
				list.add(element);
			}
		}
	}

	/**
	 * Removes the elements from the list.
	 */
	public static <T> void removeAll(List<T> list, List<? extends T> elements) {
		list.removeAll(elements);
	}

	// ------------------------------------------------------------------ colors

	/**
	 * @return the color as six hex digits without "#", e.g. "daedfa"; null gives an empty text
	 */
	public static String colorToString(Color color) {
		// Two lowercase hex digits per channel; alpha is left out.
		return color == null ? "" : String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	public static String toHexString(Color color) {
		return colorToString(color);
	}

	public static String colorToHexString(Color color) {
		return colorToString(color);
	}

	/**
	 * @return the color for HTML and CSS, e.g. "#daedfa"
	 */
	public static String toHtmlColor(Color color) {
		// A null color gives "", not a bare "#".
		return color == null ? "" : "#" + colorToString(color);
	}

	public static String colorToHtmlCode(Color color) {
		return toHtmlColor(color);
	}

	public static String toHex(Color color) {
		return toHtmlColor(color);
	}

	public static String colorToHex(Color color) {
		return toHtmlColor(color);
	}

	public static String colorToHtml(Color color) {
		return toHtmlColor(color);
	}

	/**
	 * @return the color of a text "rrggbb", "#rrggbb" or "r,g,b", or null if it is none
	 */
	public static Color parseColor(String text) {
		if (isBlank(text)) {
			return null;
		}
		String s = text.trim();
		try {
			if (s.contains(",")) {
				// r,g,b needs at least three parts; extra parts are ignored.
				String[] parts = s.split(",");
				if (parts.length < 3) {
					return null;
				}
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
						Integer.parseInt(parts[2].trim()));
			}
			if (s.startsWith("#")) {
				s = s.substring(1);
			}
			if (s.length() != 6) {
				return null;
			}
			// Six hex digits give red, green and blue; the case of the digits does not matter, so
			// "#FF8800" and "ff8800" give the same color.
			return new Color(Integer.parseInt(s, 16));
		} catch (IllegalArgumentException e) {
			// NumberFormatException is a kind of IllegalArgumentException, so the one catch covers
			// both unreadable digits and channel values outside 0 to 255, which the Color
			// constructor refuses.
			return null;
		}
	}

	/**
	 * @param lenient whether a named color such as "red" is read as well
	 */
	public static Color parseColor(String text, boolean lenient) {
		Color color = parseColor(text);
		if (color != null || !lenient || isBlank(text)) {
			return color;
		}
		try {
			// Named colors are looked up as static fields of Color after lowercasing, so "RED"
			// gives Color.red; no such field, or a field that is no Color, gives null.
			return (Color) Color.class.getField(text.trim().toLowerCase(Locale.ROOT)).get(null);
		} catch (ReflectiveOperationException | ClassCastException e) {
			return null;
		}
	}

	/**
	 * @return black or white, whichever reads better on the color
	 */
	public static Color getContrastColor(Color color) {
		// The channel weights give a brightness from 0 to 255; above 150 the color counts as light
		// and gets black, so white gives black and a dark blue gives white.
		double luminance = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
		return luminance > 150 ? Color.BLACK : Color.WHITE;
	}

	// ------------------------------------------------------------------ files

	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	public static boolean fileExists(File file) {
		// Unlike exists, a folder does not count.
		return file != null && file.isFile();
	}

	public static boolean fileExists(String path) {
		return !isEmpty(path) && fileExists(new File(path));
	}

	public static boolean isFile(File file) {
		return fileExists(file);
	}

	public static boolean isValidFile(File file) {
		// Must be a plain file and readable, not only present.
		return file != null && file.isFile() && file.canRead();
	}

	public static boolean isReadableFile(File file) {
		return isValidFile(file);
	}

	public static boolean isReadable(File file) {
		return file != null && file.exists() && file.canRead();
	}

	public static boolean isWritable(File file) {
		return file != null && file.exists() && file.canWrite();
	}

	public static boolean isDirectory(File file) {
		return file != null && file.isDirectory();
	}

	public static boolean directoryExists(File file) {
		return isDirectory(file);
	}

	public static boolean isExistingDirectory(String path) {
		return !isEmpty(path) && isDirectory(new File(path));
	}

	/**
	 * @return true if the folder exists (or can be made) and may be written to
	 */
	public static boolean isUsableDirectory(File dir) {
		if (dir == null) {
			return false;
		}
		// This test creates missing folders as a side effect, parents included.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		return dir.isDirectory() && dir.canWrite();
	}

	public static boolean isUsableDirectory(String path) {
		return !isEmpty(path) && isUsableDirectory(new File(path));
	}

	public static boolean ensureWritableDir(File dir) {
		return isUsableDirectory(dir);
	}

	public static boolean isFolder(File dir) {
		return isDirectory(dir);
	}

	public static boolean isWritableFolder(String path) {
		return isWritableDirectory(path);
	}

	public static boolean isWritableDirectory(String path) {
		return !isEmpty(path) && new File(path).isDirectory() && new File(path).canWrite();
	}

	/**
	 * @return true if the path is a readable folder, or a readable file's folder
	 */
	public static boolean canReadDirectory(String path) {
		if (isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// A path that is no folder stands for a file, whose parent folder is tested; the file need
		// not exist yet.
		File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
		return dir != null && dir.isDirectory() && dir.canRead();
	}

	/**
	 * @return true if the path is a writable folder, or a file in a writable folder
	 */
	public static boolean canWriteDirectory(String path) {
		if (isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
		return dir != null && dir.isDirectory() && dir.canWrite();
	}

	public static boolean canWriteTo(String path) {
		return canWriteDirectory(path);
	}

	/**
	 * @return true if the folder holds no files
	 */
	public static boolean isEmptyDirectory(File dir) {
		String[] names = dir == null ? null : dir.list();
		// A path that is no folder gives a null list and so false, as does a folder holding
		// anything, subfolders included.
		return names != null && names.length == 0;
	}

	public static boolean isEmptyDirectory(String path) {
		return !isEmpty(path) && isEmptyDirectory(new File(path));
	}

	/**
	 * @return the files of the folder and its subfolders
	 */
	public static List<File> listFiles(File dir) {
		return listFiles(dir, (java.io.FileFilter) null);
	}

	/**
	 * @return the files of the folder and its subfolders that the filter accepts
	 */
	public static List<File> listFiles(File dir, java.io.FileFilter filter) {
		List<File> result = new ArrayList<>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return result;
		}
		// Sorting by path makes the order the same on every system instead of whatever the file
		// system lists.
		Arrays.sort(files);
		for (File file : files) {
			// Folders are always descended into; the filter is asked only about plain files.
			if (file.isDirectory()) {
				result.addAll(listFiles(file, filter));
			} else if (filter == null || filter.accept(file)) {
				result.add(file);
			}
		}
		return result;
	}

	public static int countFiles(File dir, java.io.FileFilter filter) {
		return listFiles(dir, filter).size();
	}

	/**
	 * Makes the folder of the output file, and removes an older file of that name.
	 *
	 * @return the file
	 */
	public static File prepareOutputFile(File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		// A missing folder that cannot be created stops here with an IOException, before any old
		// file is removed.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Verzeichnis kann nicht angelegt werden: " + dir);
		}
		// An existing file of that name is deleted, so the caller writes a fresh file.
		Files.deleteIfExists(file.toPath());
		return file;
	}

	public static File prepareTargetFile(File file) throws IOException {
		return prepareOutputFile(file);
	}

	/**
	 * @return a prefix "n_" with a number of the given digits that no file of the folder starts
	 *         with yet, counting from first
	 */
	public static String createPrefix(File dir, int digits, int first) {
		String[] names = dir == null ? null : dir.list();
		Set<String> existing = new java.util.HashSet<>(names == null ? List.of() : Arrays.asList(names));
		// The loop has no upper bound and ends at the first free number: with 3 digits and first
		// 1, a folder holding 001_a.pdf gives "002_".
		for (int i = first;; i++) {
			// The number is zero-padded to digits places, but a larger number is written in full:
			// 1000 with 3 digits gives "1000_".
			String prefix = String.format("%0" + digits + "d_", i);
			boolean used = false;
			for (String name : existing) {
				if (name.startsWith(prefix)) {
					used = true;
					break;
				}
			}
			if (!used) {
				return prefix;
			}
		}
	}

	public static void copyFile(File source, File target) throws IOException {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null) {
			// Missing target folders are created; if that fails, Files.copy reports it.
			dir.mkdirs();
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Moves the file, replacing a file of the target's name.
	 *
	 * @return false if there is no file to move
	 */
	public static boolean moveFile(File source, File target) throws IOException {
		// A missing source gives false instead of an exception; other failures of the move throw.
		if (!source.exists()) {
			return false;
		}
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	public static boolean deleteFile(String path) {
		// False for an empty path, a missing file or a failed delete.
		return !isEmpty(path) && new File(path).delete();
	}

	public static byte[] readBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static byte[] readFileBytes(File file) throws IOException {
		return readBytes(file);
	}

	/**
	 * @return the text of the UTF-8 file
	 */
	public static String readFile(File file) throws IOException {
		return readFile(file, false, StandardCharsets.UTF_8);
	}

	/**
	 * @param trim whether the text is trimmed
	 */
	public static String readFile(File file, boolean trim) throws IOException {
		return readFile(file, trim, StandardCharsets.UTF_8);
	}

	public static String readFile(File file, boolean trim, Charset charset) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), charset);
		// A leading byte order mark is dropped, so the first line compares equal to its visible
		// text.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		return trim ? text.trim() : text;
	}

	public static String readFileToString(File file, boolean trim) throws IOException {
		return readFile(file, trim);
	}

	public static String readAll(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine drops the line ending, so every line, the last one included, ends with a
			// single \n whatever its original ending.
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	/**
	 * @return the UTF-8 text of the stream, which is closed
	 */
	public static String readString(InputStream in) throws IOException {
		// The try closes the given stream, even if reading fails.
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static List<String> readLines(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		// Connecting and each read give up after 10 seconds, so a stalled server cannot block the
		// caller for ever.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
			List<String> lines = new ArrayList<>();
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			return lines;
		}
	}

	/**
	 * Writes the text as UTF-8 to the file.
	 */
	public static void writeFile(String text, File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		// A null text writes an empty file; an existing file is overwritten.
		Files.write(file.toPath(), nullToEmpty(text).getBytes(StandardCharsets.UTF_8));
	}

	public static void writeToFile(String text, File file) throws IOException {
		writeFile(text, file);
	}

	public static void writeStringToFile(String text, File file) throws IOException {
		writeFile(text, file);
	}

	public static BufferedReader openReader(File file) throws FileNotFoundException {
		return newReader(file, StandardCharsets.UTF_8);
	}

	public static BufferedReader newReader(File file, Charset charset) throws FileNotFoundException {
		// The caller must close the reader.
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
	}

	public static BufferedReader newBufferedReader(File file, Charset charset) throws FileNotFoundException {
		return newReader(file, charset);
	}

	public static FileOutputStream openOutputStream(File file) throws FileNotFoundException {
		// Missing parent folders are created before the stream is opened; an existing file is
		// overwritten.
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		return new FileOutputStream(file);
	}

	/**
	 * Like {@link #openOutputStream(File)}; a file that cannot be made is reported unchecked.
	 */
	public static FileOutputStream openOutputStream(String path) {
		try {
			return openOutputStream(new File(path));
		} catch (FileNotFoundException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static FileOutputStream createOutputStream(File file) throws FileNotFoundException {
		return openOutputStream(file);
	}

	public static FileOutputStream createOutputStream(String path) throws FileNotFoundException {
		return openOutputStream(new File(path));
	}

	public static FileOutputStream newFileOutputStream(String path) throws FileNotFoundException {
		return openOutputStream(new File(path));
	}

	public static FileOutputStream openOutput(String path) throws FileNotFoundException {
		return openOutputStream(new File(path));
	}

	public static PrintWriter openPrintWriter(File dir, String name, Charset charset) throws FileNotFoundException {
		// The file is name inside dir; the writer does not flush on its own, so it must be flushed
		// or closed.
		return new PrintWriter(new OutputStreamWriter(openOutputStream(new File(dir, name)), charset));
	}

	public static PrintWriter createPrintWriter(File dir, String name, Charset charset) throws FileNotFoundException {
		return openPrintWriter(dir, name, charset);
	}

	/**
	 * A writer of the file in the charset; a file that cannot be made is reported unchecked.
	 */
	public static PrintWriter openPrintWriter(String path, Charset charset) {
		return new PrintWriter(new OutputStreamWriter(openOutputStream(path), charset));
	}

	public static PrintWriter createPrintWriter(String path, Charset charset) {
		return openPrintWriter(path, charset);
	}

	/**
	 * @return the file name with the extension, unless it has it already
	 */
	public static String withExtension(String name, String extension) {
		String suffix = "." + extension;
		// The test ignores case: "report.PDF" with "pdf" stays as it is, "report" becomes
		// "report.pdf".
		return name.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT)) ? name : name + suffix;
	}

	/**
	 * @return the text as file name (see {@link #toFileName(String)}) with the extension
	 */
	public static String toFileName(String name, String extension) {
		return withExtension(toFileName(name), extension);
	}

	/**
	 * @return the text as file name: characters that file systems forbid become "_"
	 */
	public static String toFileName(String text) {
		// Backslash, slash, colon, star, question mark, double quote, angle brackets, bar and
		// control characters become "_": "a/b:c" gives "a_b_c"; an empty or blank text gives "_".
		String name = nullToEmpty(text).trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
		return name.isEmpty() ? "_" : name;
	}

	public static String toSafeFileName(String text) {
		return toFileName(text);
	}

	public static String toValidFileName(String text) {
		return toFileName(text);
	}

	/**
	 * @return the text as file name with "_" instead of spaces and forbidden characters
	 */
	public static String toUnderscoredFileName(String text) {
		// Spaces become underscores too: "my report" gives "my_report".
		return toFileName(text).replace(' ', '_');
	}

	/**
	 * @return the file name for a mail attachment, MIME encoded where it is not ASCII
	 */
	public static String encodeFileName(String name) {
		try {
			// ASCII names come back unchanged, others are encoded from UTF-8; an unsupported
			// charset leaves the name as it is.
			return javax.mail.internet.MimeUtility.encodeText(name, "UTF-8", null);
		} catch (java.io.UnsupportedEncodingException e) {
			return name;
		}
	}

	/**
	 * @return base.extension, or base_2.extension ... where the name is taken; the name is added
	 *         to the taken ones
	 */
	public static String uniqueFileName(Set<String> taken, String base, String extension) {
		return uniqueName(taken, base, "." + extension);
	}

	public static String uniqueName(Set<String> taken, String base, String suffix) {
		String name = base + suffix;
		// Counting starts at 2: with r.pdf taken, the next name is r_2.pdf, then r_3.pdf; the
		// result is added to taken, so later calls never return it again.
		for (int i = 2; taken.contains(name); i++) {
			name = base + "_" + i + suffix;
		}
		taken.add(name);
		return name;
	}

	/**
	 * @return the MD5 sum of the file as hex digits
	 */
	public static String md5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return org.apache.commons.codec.digest.DigestUtils.md5Hex(in);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static String checksum(File file) {
		return md5(file);
	}

	public static String computeChecksum(String text) {
		return org.apache.commons.codec.digest.DigestUtils.md5Hex(nullToEmpty(text).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the bytes as lowercase hex digits
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask makes negative bytes print as two digits: -1 gives "ff", not a
			// sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * @return the stream of a resource beside this class (e.g. "images/x.svg"), or null
	 */
	public static InputStream loadResource(String name) {
		// A relative name is resolved against the package of this class, a name starting with "/"
		// against the class path root.
		return Stuff.class.getResourceAsStream(name);
	}

	/**
	 * @return the object written by {@link #saveObject(Object, File)}
	 */
	public static Object loadObject(File file) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// An unknown class becomes IOException, so callers handle only one checked exception.
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	public static void saveObject(Object object, File file) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(openOutputStream(file))) {
			out.writeObject(object);
		}
	}

	/**
	 * @return the serialized object of a resource beside the class
	 */
	public static Object loadSerializedResource(Class<?> owner, String name) throws IOException {
		InputStream stream = owner.getResourceAsStream(name);
		// A missing resource is reported as FileNotFoundException instead of a null stream.
		if (stream == null) {
			throw new FileNotFoundException(name);
		}
		try (ObjectInputStream in = new ObjectInputStream(stream)) {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	public static Object readSerializedResource(Class<?> owner, String name) throws IOException {
		return loadSerializedResource(owner, name);
	}

	// ------------------------------------------------------------------ folders of the program

	/**
	 * @return the folder the program runs from
	 */
	public static File getInstallDir() {
		// The working folder at start-up, that is, the folder the program was started from.
		return new File(System.getProperty("user.dir")).getAbsoluteFile();
	}

	public static File getBaseDir() {
		return getInstallDir();
	}

	public static File getBaseDirectory() {
		return getInstallDir();
	}

	public static File getProgramDirectory() {
		return getInstallDir();
	}

	/**
	 * @return the folder of the program's settings
	 */
	public static File getConfigDir() {
		try {
			return SourceFile.Config.getDirectory();
		} catch (FileNotFoundException e) {
			return SourceFile.PlatformUtils.getDataDir();
		}
	}

	/**
	 * @return the file of the program folder's "resources" folder
	 */
	public static File getResourceFile(String name) {
		return new File(new File(getInstallDir(), "resources"), name);
	}

	/**
	 * @return the file in the program's "resources" folder or the program folder, or null
	 */
	public static File findResourceFile(String name) {
		File file = getResourceFile(name);
		// The resources folder is tried first, then the program folder; null if neither has the
		// file.
		if (file.isFile()) {
			return file;
		}
		file = new File(getInstallDir(), name);
		return file.isFile() ? file : null;
	}

	public static File findFile(String name) {
		return findResourceFile(name);
	}

	// ------------------------------------------------------------------ errors

	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String stackTraceToString(Throwable t) {
		return getStackTrace(t);
	}

	// ------------------------------------------------------------------ images

	/**
	 * Writes the image in the format (e.g. "png", "jpg") to the file.
	 *
	 * @return false if no writer knows the format
	 */
	public static boolean writeImage(BufferedImage image, String format, File file) throws IOException {
		BufferedImage toWrite = image;
		String f = format.toLowerCase(Locale.ROOT);
		// JPEG has no alpha channel, so an image with alpha is first drawn opaque on white; other
		// formats are written as they are.
		if ((f.equals("jpg") || f.equals("jpeg")) && image.getColorModel().hasAlpha()) {
			toWrite = copy(image, image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		// ImageIO.write returns false when no writer knows the format.
		return ImageIO.write(toWrite, f, file);
	}

	public static boolean saveImage(BufferedImage image, String format, File file) throws IOException {
		return writeImage(image, format, file);
	}

	/**
	 * @return the image scaled to the size; a size below 1 follows the other side's ratio
	 */
	public static BufferedImage scaleImage(BufferedImage image, int width, int height) {
		return scaleImage(image, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true, false);
	}

	public static BufferedImage resizeImage(BufferedImage image, int width, int height) {
		return scaleImage(image, width, height);
	}

	/**
	 * @param hint          the interpolation (a RenderingHints value)
	 * @param higherQuality whether the image is halved step by step down to the size
	 * @param opaque        whether the result has no alpha channel (e.g. for JPEG)
	 */
	public static BufferedImage scaleImage(BufferedImage image, int width, int height, Object hint, boolean higherQuality,
			boolean opaque) {
		int w = width;
		int h = height;
		// With both sizes below 1 there is no target, and the image itself is returned, not a
		// copy.
		if (w < 1 && h < 1) {
			return image;
		}
		if (w < 1) {
			// A missing width follows the ratio: a 400x200 image with height 100 gets width
			// 400*100/200 = 200; Math.max keeps at least one pixel.
			w = Math.max(1, (int) Math.round((double) image.getWidth() * h / image.getHeight()));
		}
		if (h < 1) {
			h = Math.max(1, (int) Math.round((double) image.getHeight() * w / image.getWidth()));
		}
		// The result keeps an alpha channel only if the source has one and opaque is false.
		int type = opaque || !image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage result = image;
		int currentW = image.getWidth();
		int currentH = image.getHeight();
		if (higherQuality) {
			// Halving while both halves still reach the target gives smoother results than one
			// large step: 1000x800 to 200x160 goes through 500x400 and 250x200, then one last step
			// to 200x160.
			while (currentW / 2 >= w && currentH / 2 >= h) {
				currentW /= 2;
				currentH /= 2;
				result = copy(result, currentW, currentH, type, hint);
			}
		}
		return copy(result, w, h, type, hint);
	}

	private static BufferedImage copy(BufferedImage image, int width, int height, int type, Object hint) {
		BufferedImage result = new BufferedImage(width, height, type);
		Graphics2D g = result.createGraphics();
		try {
			if (type == BufferedImage.TYPE_INT_RGB) {
				// A new RGB image starts black, so it is filled white first; transparent source
				// pixels then end up white.
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width, height);
			}
			// The interpolation is set before drawing, where it takes effect.
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g.drawImage(image, 0, 0, width, height, null);
		} finally {
			g.dispose();
		}
		return result;
	}

	/**
	 * @return width and height with the ratio kept: made smaller to lie within the maximums,
	 *         larger up to the minimums where both are below them
	 */
	public static double[] fitToBounds(double width, double height, double minWidth, double maxWidth, double minHeight,
			double maxHeight) {
		double scale = 1.0;
		// Each maximum can only shrink the scale, so the result stays within both: 400x200 within
		// 200x200 gives scale 0.5 and 200x100.
		if (width * scale > maxWidth) {
			scale = maxWidth / width;
		}
		if (height * scale > maxHeight) {
			scale = maxHeight / height;
		}
		// Growing happens only when both sides are below their minimums, and never past the
		// maximums: 10x5 with minimums 50 and maximums 200 gives scale min(max(5, 10), min(20,
		// 40)) = 10, so 100x50.
		if (width * scale < minWidth && height * scale < minHeight) {
			scale = Math.min(Math.max(minWidth / width, minHeight / height), Math.min(maxWidth / width, maxHeight / height));
		}
		return new double[] { width * scale, height * scale };
	}

	public static double[] scaleToFit(double width, double height, double minWidth, double maxWidth, double minHeight,
			double maxHeight) {
		return fitToBounds(width, height, minWidth, maxWidth, minHeight, maxHeight);
	}

	public static double[] computeScaledSize(int width, int height, double minWidth, double maxWidth, double minHeight,
			double maxHeight) {
		return fitToBounds(width, height, minWidth, maxWidth, minHeight, maxHeight);
	}

	// ------------------------------------------------------------------ desktop and network

	/**
	 * Opens the file with the program the system has for it.
	 */
	public static boolean openFile(String path) {
		try {
			// Failures, a platform without desktop support included, are logged and give false
			// instead of being thrown.
			java.awt.Desktop.getDesktop().open(new File(path));
			return true;
		} catch (IOException | RuntimeException e) {
			LOGGER.log(java.util.logging.Level.WARNING, "cannot open " + path, e);
			return false;
		}
	}

	public static boolean openPath(String path) {
		return openFile(path);
	}

	public static boolean openDirectory(String path) {
		return openFile(path);
	}

	public static boolean launch(String path) {
		return runUpdate(path);
	}

	/**
	 * Starts the downloaded update installer (a jar through this Java, a shell script through sh,
	 * an msi through msiexec, else the file itself) as a process of its own.
	 *
	 * @return true if the installer was started
	 */
	public static boolean runUpdate(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		List<String> command = new ArrayList<>();
		String name = file.getName().toLowerCase(Locale.ROOT);
		if (name.endsWith(".jar")) {
			// A jar runs with the java of the running program's java.home; files of other types
			// are started directly.
			command.add(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
			command.add("-jar");
		} else if (name.endsWith(".sh")) {
			command.add("sh");
		} else if (name.endsWith(".msi")) {
			command.add("msiexec");
			command.add("/i");
		}
		command.add(file.getAbsolutePath());
		try {
			// The installer runs in its own folder and shares this process's console; the call
			// does not wait for it to end.
			new ProcessBuilder(command).directory(file.getAbsoluteFile().getParentFile()).inheritIO().start();
			return true;
		} catch (IOException e) {
			LOGGER.log(java.util.logging.Level.WARNING, "cannot start update " + path, e);
			return false;
		}
	}

	/**
	 * Opens the address in the browser.
	 *
	 * @return false if it could not be opened
	 */
	public static boolean openUrl(String url) {
		try {
			// Syntax errors of the address are logged and give false like other failures.
			java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
			return true;
		} catch (IOException | java.net.URISyntaxException | RuntimeException e) {
			LOGGER.log(java.util.logging.Level.WARNING, "cannot open " + url, e);
			return false;
		}
	}

	public static boolean openBrowser(String url) {
		return openUrl(url);
	}

	public static boolean open(String url) {
		return openUrl(url);
	}

	/**
	 * Copies the address's content to the file.
	 *
	 * @return false if it could not be loaded
	 */
	public static boolean download(String url, File target) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			// Connecting gives up after 10 seconds and each read after 30; an existing target file
			// is replaced.
			connection.setReadTimeout(30000);
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (IOException e) {
			LOGGER.log(java.util.logging.Level.WARNING, "cannot load " + url, e);
			return false;
		}
	}

	public static String urlEncode(String text) {
		return URLEncoder.encode(nullToEmpty(text), StandardCharsets.UTF_8);
	}

	/**
	 * @return the IP addresses of the host, or the reason they are unknown
	 */
	public static String resolveAddress(String host) {
		try {
			StringBuilder sb = new StringBuilder();
			// All addresses of the host are listed, joined by ", ".
			for (InetAddress address : InetAddress.getAllByName(host)) {
				sb.append(sb.length() > 0 ? ", " : "").append(address.getHostAddress());
			}
			return sb.toString();
		} catch (IOException e) {
			// An unknown host is an IOException, so it is caught here and its message returned.
			return "unknown host: " + e.getMessage();
		}
	}

	public static boolean isValidUrl(String url) {
		// The text is trimmed before validation, so surrounding spaces do not make it invalid.
		return !isBlank(url) && org.apache.commons.validator.routines.UrlValidator.getInstance().isValid(url.trim());
	}

	public static boolean isValidEmail(String address) {
		return !isBlank(address) && org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(address.trim());
	}

	public static boolean isEmailAddress(String address) {
		return isValidEmail(address);
	}

	// ------------------------------------------------------------------ user interface

	/**
	 * Shows the message over the window and blocks it (wait cursor); null takes it away.
	 */
	public static void setWaitMessage(javax.swing.RootPaneContainer window, String message) {
		if (message == null) {
			// Hiding restores the default cursor; the glass pane of the last call stays set but
			// invisible.
			window.getGlassPane().setVisible(false);
			window.getGlassPane().setCursor(java.awt.Cursor.getDefaultCursor());
			return;
		}
		javax.swing.JPanel glass = new javax.swing.JPanel(new java.awt.GridBagLayout());
		glass.setOpaque(false);
		javax.swing.JLabel label = new javax.swing.JLabel(message);
		label.setOpaque(true);
		label.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 20, 10, 20));
		glass.add(label);
		// The empty mouse listener makes the glass pane receive the mouse events, so clicks do not
		// reach the blocked window below.
		glass.addMouseListener(new java.awt.event.MouseAdapter() {
		});
		glass.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		window.setGlassPane(glass);
		glass.setVisible(true);
	}

	/**
	 * Makes an HTML pane read only, in the font of labels, with links opened in the browser.
	 */
	public static void configureEditorPane(javax.swing.JEditorPane pane) {
		pane.setEditable(false);
		pane.setOpaque(false);
		// HONOR_DISPLAY_PROPERTIES makes the HTML text use the pane's font, which is set to the
		// label font below.
		pane.putClientProperty(javax.swing.JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setFont(javax.swing.UIManager.getFont("Label.font"));
		pane.addHyperlinkListener(e -> {
			// Only an activated link, a click, opens the browser, and only if it has a URL.
			if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
				openUrl(e.getURL().toString());
			}
		});
	}

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(Stuff.class.getName());

	/**
	 * Logs the message for tracing.
	 */
	public static void trace(String message) {
		LOGGER.log(java.util.logging.Level.FINE, message);
	}

	/**
	 * @return the settings key of the i-th font file of the PDFs
	 */
	public static String fontKey(int i) {
		// fontKey(2) gives "pdffont2".
		return "pdffont" + i;
	}

	public static String fontFileKey(int i) {
		return fontKey(i);
	}

	// ------------------------------------------------------------------ validation

	/**
	 * @return an error text if the field's value is empty, else null
	 */
	public static String validateRequired(String value, String fieldName) {
		// A blank value also counts as empty; the message names the field in quotes.
		return isBlank(value) ? "Bitte geben Sie einen Wert für \"" + fieldName + "\" ein." : null;
	}

	public static String validateNotEmpty(String value, String fieldName) {
		return validateRequired(value, fieldName);
	}

	public static String validateText(String value, String fieldName) {
		return validateRequired(value, fieldName);
	}

	public static String checkNotEmpty(String value, String fieldName) {
		return validateRequired(value, fieldName);
	}

	public static String checkRequired(String value, String fieldName) {
		return validateRequired(value, fieldName);
	}

	public static String checkRequiredField(String value, String fieldName) {
		return validateRequired(value, fieldName);
	}

	public static String invalidVariablesMessage(String text, String message, List<String> allowed) {
		return checkVariables(text, message, allowed);
	}

	// ------------------------------------------------------------------ other

	/**
	 * Splits the courses into groups of at most size, keyed by their numbers 1, 2 ...
	 */
	public static <T> Map<String, List<T>> splitIntoChunks(List<T> items, int size) {
		Map<String, List<T>> result = new LinkedHashMap<>();
		// A size below 1 counts as 1; 5 items with size 2 give groups "1" with two, "2" with two
		// and "3" with one item. Each group is a copy, not a view.
		int chunk = Math.max(1, size);
		for (int i = 0; i < items.size(); i += chunk) {
			result.put(String.valueOf(i / chunk + 1), new ArrayList<>(items.subList(i, Math.min(items.size(), i + chunk))));
		}
		return result;
	}

	/**
	 * @return the file with the prefix before its name, in the same folder
	 */
	public static File prefixName(String prefix, File file) {
		// The parent folder is kept; a null prefix leaves the name as it is.
		return new File(file.getParentFile(), nullToEmpty(prefix) + file.getName());
	}

	// ------------------------------------------------------------------ constants

	/** Regular expression for the marker that stands for a space in transmitted texts. */
	public static final String SPACE_MARKER = VAR_DELIMITER;

	/** The extensions of the result documents, without dot. */
	public static final String[] DOCUMENT_EXTENSIONS = { "pdf", "docx", "pptx", "xlsx", "html", "csv", "zip" };

	/**
	 * The smiley codes of the texts, longer codes before their beginnings (":-))" before ":-)"),
	 * and their images, in the same order.
	 */
	public static final String[] smileyCodes = { ":-))", ":-)", ":-|", ":-((", ":-(" };
	public static final String[] smileyIcons = { "smiley_1", "smiley_2", "smiley_3", "smiley_5", "smiley_4" };

	/** The smileys as placeholders of printed texts: keywords and the images they become. */
	public static final String[] imageKeywords = smileyCodes.clone();
	/**
	 * Copies, so changing one of these arrays leaves the smiley arrays as they are.
	 */
	public static final String[] imageNames = smileyIcons.clone();

	/**
	 * Compares texts with their digit runs as numbers, e.g. "page2" before "page10".
	 */
	private static int compareNatural(String s1, String s2) {
		int i = 0;
		int j = 0;
		while (i < s1.length() && j < s2.length()) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(j);
			// When both sides reach a digit, the whole digit runs are compared as numbers; equal
			// numbers such as 01 and 1 count as equal and the comparison goes on after them.
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int end1 = i;
				while (end1 < s1.length() && Character.isDigit(s1.charAt(end1))) {
					end1++;
				}
				int end2 = j;
				while (end2 < s2.length() && Character.isDigit(s2.charAt(end2))) {
					end2++;
				}
				// BigInteger takes digit runs of any length without overflow.
				java.math.BigInteger n1 = new java.math.BigInteger(s1.substring(i, end1));
				java.math.BigInteger n2 = new java.math.BigInteger(s2.substring(j, end2));
				int c = n1.compareTo(n2);
				if (c != 0) {
					return c;
				}
				i = end1;
				j = end2;
			} else {
				if (c1 != c2) {
					// Other characters are compared by their char code, so case matters: "B" comes
					// before "a".
					return Character.compare(c1, c2);
				}
				i++;
				j++;
			}
		}
		// When one side ends, the one with less left comes first, so "page" comes before "page1".
		return Integer.compare(s1.length() - i, s2.length() - j);
	}

	/** Orders files by name, numbers in the names by their value. */
	public static final Comparator<File> FILE_COMPARATOR = (f1, f2) -> compareNatural(f1.getName(), f2.getName());

	/**
	 * FILE_ORDER, COMPARATOR, compareName and a are the same comparator under other names.
	 */
	public static final Comparator<File> FILE_ORDER = FILE_COMPARATOR;

	public static final Comparator<File> COMPARATOR = FILE_COMPARATOR;

	public static final Comparator<File> compareName = FILE_COMPARATOR;

	public static final Comparator<File> a = FILE_COMPARATOR;

	/** Orders numbers by value. */
	public static final Comparator<Number> NUMBER_COMPARATOR = (n1, n2) -> Double.compare(n1.doubleValue(), n2.doubleValue());

	// ------------------------------------------------------------------ help texts

	/** The help on the ranking variables of the letters, as HTML list items. */
	private static final String RANKING_HELP = "<li>$$rankscore$$ wird durch den Ranglistenwert der Veranstaltung ersetzt, "
			+ "wenn sie in der Rangliste berücksichtigt wird. Dies sollte durch die Bedingung "
			+ "<code>{inrangliste}{Text wenn berücksichtigt}{sonst}</code> sichergestellt werden.</li>"
			+ "<li>$$rankmean$$ wird durch den mittleren Ranglistenwert aller Veranstaltungen in der Vergleichsgruppe ersetzt.</li>"
			+ "<li>Die Bedingung <code>{rankthirds}{erstes Drittel}{zweites Drittel}{drittes Drittel}</code> wählt den "
			+ "Text nach dem Drittel, in dem der Ranglistenwert liegt.</li>";

	/**
	 * @return the help on the ranking variables, as HTML list items
	 */
	public static String rankingHelpText() {
		// rankingHelpText, getHelpFooter and getAdditionalPlaceholderHelp all return this same
		// text.
		return RANKING_HELP;
	}

	public static String getHelpFooter() {
		return RANKING_HELP;
	}

	public static String getAdditionalPlaceholderHelp() {
		return RANKING_HELP;
	}

	// ------------------------------------------------------------------ more of the above

	/**
	 * @return the text cut to at most max characters
	 */
	public static String fitLength(String text, int max) {
		return truncate(text, max);
	}

	/**
	 * Moves the files into the folder; files already there stay.
	 */
	public static void moveFiles(List<File> files, File dir) {
		for (File file : files) {
			File target = new File(dir, file.getName());
			// A file that already lies in dir is its own target and is skipped.
			if (target.getAbsoluteFile().equals(file.getAbsoluteFile())) {
				continue;
			}
			try {
				moveFile(file, target);
			} catch (IOException e) {
				// A failed move stops the loop; the files before it are already moved, the rest
				// stay where they are.
				throw new java.io.UncheckedIOException(e);
			}
		}
	}

	/**
	 * Writes the message and the variables of the text that are not allowed to the buffer, if
	 * there are any.
	 */
	public static void appendInvalidVariables(String text, String message, StringBuffer buf, List<String> allowed) {
		// The result flag is dropped; callers see a failure only through the text added to buf.
		checkVariables(false, text, message, buf, allowed);
	}

	public static String validateField(String value, String fieldName) {
		return validateRequired(value, fieldName);
	}

	public static String validateValue(String value, String fieldName) {
		return validateRequired(value, fieldName);
	}

	public static boolean isValidMail(String address) {
		return isValidEmail(address);
	}

	public static String joinEnumeration(Iterable<?> items, String separator, String lastSeparator, boolean skipEmpty,
			Formatter formatter) {
		return join(items, separator, lastSeparator, skipEmpty, formatter);
	}

	/**
	 * @return an opaque copy of the image (white where it was transparent) with a white margin of
	 *         the given width around it
	 */
	public static BufferedImage prepareImage(BufferedImage image, int margin) {
		int m = Math.max(0, margin);
		// A margin below 0 counts as 0; a 100x50 image with margin 10 gives a 120x70 result.
		BufferedImage result = new BufferedImage(image.getWidth() + 2 * m, image.getHeight() + 2 * m,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, result.getWidth(), result.getHeight());
			// The image is drawn over white, so transparent pixels become white in the RGB result.
			g.drawImage(image, m, m, null);
		} finally {
			g.dispose();
		}
		return result;
	}

	// ------------------------------------------------------------------ data codecs

	/** One cipher per thread, since a {@link javax.crypto.Cipher} must not serve two threads at once. */
	private static final ThreadLocal<StringEncrypter> CIPHER = ThreadLocal.withInitial(StringEncrypter::new);

	/**
	 * Same per-thread rule as CIPHER, for the encrypter of record ids.
	 */
	private static final ThreadLocal<IntEncrypter> ID_ENCRYPTER = ThreadLocal.withInitial(IntEncrypter::new);

	/**
	 * @return the cipher of stored data: tokens, participant ids, e-mail addresses, passwords and
	 *         questionnaire XML
	 */
	public static StringEncrypter getCipher() {
		// Each thread gets its own StringEncrypter, created on its first call.
		return CIPHER.get();
	}

	public static StringEncrypter getInstance() {
		return getCipher();
	}

	public static StringEncrypter getCrypter() {
		return getCipher();
	}

	public static StringEncrypter getCrypto() {
		return getCipher();
	}

	public static StringEncrypter getCodec() {
		return getCipher();
	}

	public static StringEncrypter getTextCodec() {
		return getCipher();
	}

	public static StringEncrypter getTokenMapper() {
		return getCipher();
	}

	public static StringEncrypter getPasswordCodec() {
		return getCipher();
	}

	/**
	 * @return the codec of record ids in URL parameters
	 */
	public static IdCodec getIdCodec() {
		IntEncrypter encrypter = ID_ENCRYPTER.get();
		// The returned codec holds the encrypter of the thread that called getIdCodec, bound when
		// this line runs.
		return encrypter::encrypt;
	}

	/**
	 * @return the token's text in the encrypted form in which it is stored
	 */
	public static String encrypt(AccessToken token) {
		// The token's text representation is what gets encrypted.
		return getCipher().encrypt(token.getTextrep());
	}

	/**
	 * @return the questionnaire XML in the form stored in the encoded mode
	 */
	public static String encode(String xml) {
		// encode and decode both use the calling thread's cipher from getCipher.
		return getCipher().encrypt(xml);
	}

	/**
	 * @return the questionnaire XML from its stored encoded form
	 */
	public static String decode(String encoded) {
		return getCipher().decrypt(encoded);
	}

	public static String encodeString(String xml) {
		return encode(xml);
	}

	public static String decodeString(String encoded) {
		return decode(encoded);
	}

	public static String decodeXml(String encoded) {
		return decode(encoded);
	}
}
