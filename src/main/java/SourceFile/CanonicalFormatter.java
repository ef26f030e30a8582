/*
 * Formats values in the canonical language with both SummaryFormatter flags false, then flattens
 * the lines and strips all markup.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * Formatierung mit fester Sprache
 */
public class CanonicalFormatter extends SummaryFormatter {

	public CanonicalFormatter(String emptyText) {
		super(false, false, emptyText, Language.CANONICAL_LANGUAGE);
	}

	@Override
	public String format(Object o) {
		return MarkupFormatter.stripAllMarkup(MarkupFormatter.flattenLines(super.format(o)));
	}
}
