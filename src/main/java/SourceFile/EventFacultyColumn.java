/*
 * Asks the table for the row's course on every call and shows the name of the area of that
 * course's evaluation.
 */
package SourceFile;

/**
 * Spalte fuer den Fachbereich (Teilbereich) einer Veranstaltung
 */
public class EventFacultyColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventFacultyColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * The name of the area that the course's evaluation belongs to.
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // Requires the course to have an evaluation and that evaluation an area; a null anywhere
        // in the chain throws NullPointerException.
        return course.getEvaluation().getArea().getName();
    }

    @Override
    public String getName3() {
        return "Fachbereich";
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
