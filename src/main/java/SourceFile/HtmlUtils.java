/*
 * Static HTML helpers built on the tag wrappers of HtmlTags. They set text in italics, escape it
 * with commons-text, and turn plain label text into HTML that a Swing label renders with its line
 * breaks.
 */
package SourceFile;

import org.apache.commons.text.StringEscapeUtils;

/**
 * HTML helpers for labels and messages: the tag wrappers of {@link HtmlTags} plus escaping and
 * the conversion of plain label text.
 */
public abstract class HtmlUtils extends HtmlTags {

    public static String italic(String string) {
        return wrapItalic(string);
    }

    /**
     * Escapes the characters that HTML treats as markup, so that the text shows as typed.
     */
    public static String escape(String string) {
        return StringEscapeUtils.escapeHtml4(string);
    }

    /**
     * Turns label text into HTML for a Swing label: line breaks become {@code <br/>} and the text is
     * wrapped in {@code <html>}. Text that already is HTML, and null, are returned unchanged.
     */
    public static String toHtml(String text) {
        // The check ignores case, so text starting with "<HTML>" also passes unchanged, but only
        // at position 0, so leading blanks make the text count as plain. Example: "a\nb" becomes
        // the html-wrapped form of "a<br/>b".
        if (text == null || text.regionMatches(true, 0, "<html>", 0, 6))
            return text;
        return wrapHtml(text.replace("\n", "<br/>"));
    }
}
