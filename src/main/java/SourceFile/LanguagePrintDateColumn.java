/*
 * Read-only print date column of the language table, which reads dates from the course held by
 * LanguageTableModel and formats them with Stuff.formatDate.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.Date;

public class LanguagePrintDateColumn extends TableColumn2<String> {
    private final LanguageTableModel source;

    protected LanguagePrintDateColumn(LanguageTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return "Druckdatum";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        // With canonical language results, every row shows that one date prefixed "Deckblatt: ",
        // or the unknown marker when the date is null.
        if (source.course.hasResultsFor(Language.CANONICAL_LANGUAGE)) {
            Date getDate = source.course.getDate(Language.CANONICAL_LANGUAGE);

            String dateString;
            if (getDate != null) {
                dateString = Stuff.formatDate(getDate);
            } else {
                dateString = "<unbekannt>";
            }
            return "Deckblatt: " + dateString;

        } else if (!source.course.hasResultsFor(source.languageAt(rowIndex))) {
            return "<nicht gedruckt>";
        }

        Date getDate = source.course.getDate(source.languageAt(rowIndex));

        if (getDate != null) {
            return Stuff.formatDate(getDate);
        } else {
            return "<unbekannt>";
        }
    }
}
