package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Spalte fuer das Druckdatum
 */
public class PrintDateColumn extends TableColumn2{

    /**
     * Angabe, ob Spalte sichtbar
     */
    private boolean visible;

    /**
     * Tabelle, in der Spalte dargestellt wird
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public PrintDateColumn(CoursesTable coursesTable) {
        this(coursesTable, false);
    }

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     * @param onlyCustomEnabled Angabe, ob Spalten nur manuell ein und ausgeschalten werden koennen
     */
    public PrintDateColumn (CoursesTable coursesTable, boolean onlyCustomEnabled) {
        super();
        source = coursesTable;
        this.visible = onlyCustomEnabled;
    }

    /**
     * Bestimme den Inhalt der Zeile
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        if(!course.hasResults()) {
            return "<nicht gedruckt>";
        }
        // A cover sheet in the canonical language takes precedence, so only its date is shown and
        // the per-language dates are skipped.
        if(course.hasResultsFor(Language.CANONICAL_LANGUAGE)) {
            final Date date = course.getDate(Language.CANONICAL_LANGUAGE);
            final String formatted;
            if(date != null) {
                formatted = Stuff.formatDate(date);
            }
            else {
                // A missing print date is shown as unknown instead of being left empty.
                formatted = "<unbekannt>"; //$NON-NLS-1$
            }
            return "Deckblatt: " + formatted;
        }
        List<String> formatted = new ArrayList<String>();
        List<Language> languages = course.getResponseLanguages();
        for(Language l : languages) {
            Date date = course.getDate(l);
            if(date != null) {
                formatted.add(Stuff.formatDate(date));
            }
            else {
                formatted.add("<unbekannt>");
            }
        }
        return Stuff.joinPerLanguage(languages, formatted, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
    }

    /**
     * Bestimme den Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Druckdatum";
    }

    /**
     * Frage den Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Spalte ist immer moeglicherweise sichtbar
     */
    @Override
    public boolean isResizable() {
        return visible;
    }

}
