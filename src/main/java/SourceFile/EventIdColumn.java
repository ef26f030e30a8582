/*
 * Asks the table for the row's course on every call and shows its id as an Integer in a narrow,
 * 40-pixel column.
 */
package SourceFile;

/**
 * Spalte fuer die Datenbank-ID einer Veranstaltung
 */
public class EventIdColumn extends TableColumn2<Integer> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventIdColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    @Override
    public Integer getValue(int row) {
        Course course = source.getCourse(row);
        return course.getId();
    }

    @Override
    public String getName3() {
        return "ID";
    }

    @Override
    protected Class<Integer> getType() {
        // Declaring Integer tells the table that this column holds numbers rather than text.
        return Integer.class;
    }

    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 40;
    }
}
