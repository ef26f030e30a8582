/*
 * Table column that shows the display name of each course's lecturer. The course is looked up by
 * row through the courses table given at construction.
 */
package SourceFile;

/**
 * Spalte fuer die Lehrperson einer Veranstaltung
 */
public class EventTeacherColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventTeacherColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // Read at every call, so the cell follows the course currently at that row. The course is
        // expected to have a lecturer object.
        return course.getLecturer().getDisplayName();
    }

    @Override
    public String getName3() {
        return "Lehrperson";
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
