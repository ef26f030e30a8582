/*
 * Asks the table for the row's course on every call and shows the names of all its catalog groups
 * as one comma-separated string.
 */
package SourceFile;

import one.util.streamex.StreamEx;

/**
 * Spalte fuer die Frageboegen einer Veranstaltung
 */
public class EventQuestionnaireColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventQuestionnaireColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * The names of the course's questionnaires (catalogs), separated by commas.
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // Names keep the order of getAllGroups; with groups "A" and "B" the cell reads "A, B", and
        // a course with no groups shows an empty string.
        return StreamEx.of(course.getAllGroups()).map(FragenkatalogQuestionCatalog::getName).joining(", ");
    }

    @Override
    public String getName3() {
        return "Fragebogen";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 150;
    }
}
