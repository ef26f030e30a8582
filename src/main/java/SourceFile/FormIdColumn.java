/*
 * Builds the text of the form-ID column for one course row of a CoursesTable. A course without
 * results shows "<nicht gedruckt>". A course with results for the canonical language shows its
 * cover-sheet ID together with the per-language IDs of the generic course loaded for it. Otherwise
 * it shows one entry per response language. The visibility flag given to the constructor is handed
 * out through isResizable.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

/**
 * Spalte, die die IDs der gedruckten Fragebögen anzeigt.
 */
public class FormIdColumn extends TableColumn2{

    /**
     * Angabe, ob Spalte sichtbar
     */
    private boolean visible;

    /**
     * Tabelle, in der Spalte stattfindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public FormIdColumn(CoursesTable coursesTable) {
        // The one-argument form leaves the visibility flag false.
        this(coursesTable, false);
    }

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     * @param onlyCustomEnabled Sichtbarkeit
     */
    public FormIdColumn(CoursesTable coursesTable, boolean onlyCustomEnabled) {
        super();
        source = coursesTable;
        this.visible = onlyCustomEnabled;
    }

    /**
     * Bestimme Inhalt der Zeile
     */
    @Override
    public String getValue(int row) {
        // Courses without results skip both branches and fall through to the "<nicht gedruckt>"
        // return at the end.
        if(source.getCourse(row).hasResults()) {
            Course course = source.getCourse(row);
            Language lang = Language.CANONICAL_LANGUAGE;
            // In this branch the ID is treated as a cover sheet. The per-language IDs come from
            // the generic course loaded through AnswerDao for that ID, not from this course.
            if(course.hasResultsFor(lang)) {
                Integer id = course.getLanguageId(lang);
                AnswerDao dao = AnswerDao.loadFromDB2(id);
                Course gen = dao.getGenericCourse();
                List<Language> languages = gen.getResponseLanguages();
                List<String> ids = new ArrayList<String>();
                for(Language l : languages) {
                    ids.add(String.valueOf(gen.getLanguageId(l)));
                }

                String langDesig = Stuff.joinPerLanguage(languages, ids, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
                return "Deckblatt: " + id + " (" + gen.getName15()+ ": " + langDesig + ")";
            }
            List<Language> languages = course.getResponseLanguages();
            List<String> ids = new ArrayList<String>();
            for(Language l : languages) {
                Integer id = course.getLanguageId(l);
                // A zero ID means there is no single form ID for this language, so the entry is
                // built from the IDs of that language's evaluations instead.
                if(id != 0) {
                    ids.add(String.valueOf(id));
                }
                else {
                    List<Integer> participants = StreamEx.of(course.getEvaluationsFor(l)).map(AnswerDao::getId).toList();
                    // Fewer than ten IDs are joined with "/", for example three evaluations 4, 7
                    // and 9 give "4/7/9". Ten or more collapse to a count such as "12 IDs für
                    // verschiedene Befragte".
                    if(participants.size() < 10) {
                        ids.add(Stuff.join(participants, "/", Formatter.integerFormatter));
                    }
                    else {
                        ids.add(participants.size() + " " + "IDs für verschiedene Befragte");
                    }
                }
            }
            // The entries in ids line up one-to-one with the languages list, as joinPerLanguage
            // expects, and the feature flag is passed through unchanged.
            return Stuff.joinPerLanguage(languages, ids, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));

        }
        return "<nicht gedruckt>";
    }

    /**
     * Bestimme Name der Spalte
     */
    @Override
    public String getName3() {
        return "Bogen-ID";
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

    /**
     * Bestimme Breite
     */
    @Override
    public int getDefaultWidth() {
        return 60;
    }

}
