/*
 * Formatter returning text unchanged; its two shared instances replace vertical tabs with spaces,
 * the normalizing one after stripping all markup.
 */
package SourceFile;

public class PlainTextFormatter extends QuotingCsvEscaper {
    public static final PlainTextFormatter spaceReplacer = new VerticalTabFormatter();
    public static final PlainTextFormatter normalizingSpaceReplacer = new NormalizingVerticalTabFormatter();

    @Override
    public String format(String text, boolean special) {
        return text;
    }

    @Override
    protected String normalizeText(String text) {
        return text;
    }
}
