package SourceFile;

import de.talvano.common.Stuff;

public abstract class TextFormatter {

	protected char qualifier;

	public TextFormatter() {
		this('"');
	}

	public TextFormatter(char qualifier) {
		this.qualifier = qualifier;
	}

	protected abstract String normalizeText(String text);

	protected abstract String encodeText(String text);

	protected abstract boolean isQuoting();

	public String format(String text, boolean inline) {
		// Carriage returns are removed first so only "\n" counts as a line break.
		String s = normalizeText(text.replace("\r", ""));
		if (isQuoting()) {
			// Quoting formatters strip markup before inline flattening.
			s = MarkupFormatter.stripMarkup(s, inline);
		}
		if (inline) {
			return flattenLines(s);
		}
		return s;
	}

	private String flattenLines(String text) {
		String s = text.replace("\n", " ");
		if (allowsBreaks()) {
			s = s.replace("[br]", " ");
		}
		return s;
	}

	private String quote(String text, boolean breaks) {
        return MarkupFormatter.stripMarkup(text, breaks);
	}

	protected final String getQualifierOption() {
		// A double-quote qualifier is written inside single quotes; any other character inside
		// double quotes.
		if (qualifier == '"') {
			return "/QUALIFIER = '\"'";
		} else {
			return "/QUALIFIER = \"" + qualifier + "\"";
		}
	}

	/**
	 * Strips markup and line breaks, removes contained single quotes and wraps
	 * the trimmed value in single quotes.
	 */
	protected String quoteValue(String value) {
		String s = flattenLines(quote(value, true));
		String q2 = "'";
		if (s.contains(q2)) {
			s = Stuff.replaceAll(s, q2, "");
		}
		return q2 + s.trim() + q2;
	}

	public final void setQualifier(char qualifier) {
		this.qualifier = qualifier;
	}

	public final char getQualifier() {
		return qualifier;
	}

	/**
	 * Indicates whether <code>[br]</code> markers are also replaced by spaces
	 * when flattening lines. Is <code>true</code> for the base class.
	 */
	protected boolean allowsBreaks() {
		return true;
	}
}
