package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Spalte fuer gedruckte Fragebögen
 */
public class PrintedFormsColumn extends TableColumn2{

    /**
     * Angabe, ob Spalte sichtbar
     */
    private boolean visible;

    /**
     * Tabelle, in der Spalte steht
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public PrintedFormsColumn(CoursesTable coursesTable) {
        this(coursesTable, false);
    }

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     * @param onlyCustomEnabled Angabe, ob Spalte anpassbar sein soll
     */
    public PrintedFormsColumn(CoursesTable coursesTable, boolean onlyCustomEnabled) {
        super();
        source = coursesTable;
        this.visible = onlyCustomEnabled;
    }

    /**
     * Bestimme die Beschreibung der uebergebenen Druckart
     */
    private String formatPrintType(QuestionnaireMode extResult, Course course) {
        // Any type that is not matched, including null, falls back to "ja".
        if(QuestionnaireMode.TYPE_NORMAL.equals(extResult)) {
            return "ja"; //$NON-NLS-1$
        }
        else if(QuestionnaireMode.TYPE_GENERIC_LEGACY.equals(extResult)) {
            return "generisch"; //$NON-NLS-1$
        }
        else if(QuestionnaireMode.TYPE_COVER_SHEET.equals(extResult)) {
            // The cover sheet label names the main survey, so getMainSurvey must not be null for
            // this type.
            return MessageFormat.format("Deckblatt ({0})",
                    course.getMainSurvey().getName15());
        }
        return "ja";
    }

    /**
     * Bestimme Inhalt der Spalte und der Zeile
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // One entry per response language, aligned with the languages list for the join; courses
        // without results show "nein".
        if(course.hasResults()) {
            List<String> formatted = new ArrayList<String>();
            List<Language> languages = course.getResponseLanguages();
            for(Language l : languages) {
                QuestionnaireMode extResult = course.getExtResult(l);
                String print = formatPrintType(extResult, course);
                formatted.add(print);
            }
            return Stuff.joinPerLanguage(languages, formatted, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
        }
        return "nein";
    }

    /**
     * Bestimme Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Fragebögen gedruckt";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Frage Sichtbarkeit ab
     */
    @Override
    public boolean isResizable() {
        return visible;
    }

}
