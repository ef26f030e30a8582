/*
 * Read-only page count column of the language table, read from the course held by
 * LanguageTableModel. The checks run in a fixed order: cover sheet results first, then whether any
 * results exist, then the count for the row's language.
 */
package SourceFile;

import de.talvano.common.Language;

public class LanguagePageCountColumn extends TableColumn2<String> {
    private final LanguageTableModel source;

    protected LanguagePageCountColumn(LanguageTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return "Seitenanzahl";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        // A result for the canonical language marks every row as cover sheet, whatever the row's
        // language.
        if (source.course.hasResultsFor(Language.CANONICAL_LANGUAGE)) {
            return "<Deckblatt>";
        } else if (!source.course.hasResults()) {
            return "<nicht gedruckt>";
        } else {
            int count = source.course.getResultCount(source.languageAt(rowIndex));
            // A count of zero or below shows as unknown. For example, count 0 gives "<unbekannt>"
            // and count 3 gives "3".
            if (count > 0) {
                return String.valueOf(count);
            } else {
                return "<unbekannt>";
            }
        }
    }
}
