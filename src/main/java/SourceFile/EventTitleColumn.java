/*
 * Table column that shows each course's name. The course is looked up by row through the courses
 * table kept at construction.
 */
package SourceFile;

/**
 * Spalte fuer den Namen einer Veranstaltung
 */
public class EventTitleColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventTitleColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // No caching: the name is fetched from the course each time the cell is read.
        return course.getName15();
    }

    @Override
    public String getName3() {
        return "Name";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 200;
    }
}
