/*
 * Asks the table for the row's course on every call and shows its participant count as an Integer.
 */
package SourceFile;

/**
 * Spalte fuer die Zahl der Teilnehmenden einer Veranstaltung
 */
public class EventParticipantsColumn extends TableColumn2<Integer> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventParticipantsColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    @Override
    public Integer getValue(int row) {
        Course course = source.getCourse(row);
        // The value comes from the course on each call, so the cell always shows the current
        // count.
        return course.getParticipants();
    }

    @Override
    public String getName3() {
        return "Teilnehmende";
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 60;
    }
}
