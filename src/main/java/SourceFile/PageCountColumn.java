package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Spalte fuer die Seitenanzahl
 */
public class PageCountColumn extends TableColumn2{

    /**
     * Angabe, ob Spalte sichtbar
     */
    private boolean visible;

    /**
     * Tabelle, auf der dieSpalte liegt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable coursesTable
     */
    public PageCountColumn(CoursesTable coursesTable) {
        this(coursesTable, false);
    }

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable coursestable
     * @param onlyCustomEnabled Angabe, ob Spalten ausgewaehlt werden muessen
     */
    public PageCountColumn (CoursesTable coursesTable, boolean onlyCustomEnabled) {
        super();
        source = coursesTable;
        this.visible = onlyCustomEnabled;
    }

    /**
     * Ermittle fuer uebergebene Zeile den Inhalt
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // Courses without results show "<nicht gedruckt>" instead of page counts.
        if(!course.hasResults()) {
            return "<nicht gedruckt>";
        }
        List<String> formatted = new ArrayList<String>();
        List<Language> languages = course.getResponseLanguages();
        for(Language l : languages) {
            int value = course.getResultCount(l);
            // Zero or negative counts are unknown, so they are shown as "<unbekannt>".
            if(value > 0) {
                formatted.add(String.valueOf(value));
            }
            else {
                formatted.add("<unbekannt>");
            }
        }
        // There is one entry per response language, in the same order as the languages list, which
        // the join needs.
        return Stuff.joinPerLanguage(languages, formatted, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
    }

    /**
     * Ermittle den Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Seitenanzahl";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Spalte ist moeglicherweise verschiebbar und anpassbar
     */
    @Override
    public boolean isResizable() {
        // Returns the flag passed to the constructor; the one-argument constructor makes it false.
        return visible;
    }

}
