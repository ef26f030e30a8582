/*
 * Form ID column of the language table, built from the language IDs stored on the course held by
 * LanguageTableModel.
 */
package SourceFile;

import de.talvano.common.Language;

public class ReceiptIdColumn extends TableColumn2<String> {
    private final LanguageTableModel source;

    protected ReceiptIdColumn(LanguageTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return "Bogen-ID";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        // The row's own language ID comes first. The canonical language ID, prefixed "Deckblatt:
        // ", appears only when the row's language has no results, and with neither the row shows
        // not printed. This is the reverse of the order in the page count and print date columns.
        if (source.course.hasResultsFor(source.languageAt(rowIndex))) {
            return String.valueOf(source.course.getLanguageId(source.languageAt(rowIndex)));
        } else if (source.course.hasResultsFor(Language.CANONICAL_LANGUAGE)) {
            return "Deckblatt: " + source.course.getLanguageId(Language.CANONICAL_LANGUAGE);
        } else {
            return "<nicht gedruckt>";
        }
    }

    @Override
    public int getDefaultWidth() {
        return 60;
    }
}
