/*
 * Table column listing the questionnaire languages of each course row. getValue looks up the
 * course in the owning table and joins its languages into one readable string.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * Spalte fuer die Fragebogensprachen einer Veranstaltung
 */
public class QuestionnaireLanguagesColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public QuestionnaireLanguagesColumn(CoursesTable coursesTable) {
        super();
        // Kept so that getValue can look up the course of a row.
        source = coursesTable;
    }

    /**
     * The course's questionnaire languages as an enumeration, e.g. "Deutsch, Englisch und
     * Französisch".
     */
    @Override
    public String getValue(int row) {
        // The row index is passed to the owning table, which returns the course shown in that row.
        Course course = source.getCourse(row);
        return Language.buildLanguageEnumString(course.getLanguages());
    }

    @Override
    public String getName3() {
        return "Sprachen";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }
}
