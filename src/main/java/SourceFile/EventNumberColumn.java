/*
 * Asks the table for the row's course on every call and shows its KVV id as text under the heading
 * Veranstaltungsnummer.
 */
package SourceFile;

/**
 * Spalte fuer die Veranstaltungsnummer
 */
public class EventNumberColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventNumberColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // Shown as returned by getKvvId; a null there leaves the cell without text.
        return course.getKvvId();
    }

    @Override
    public String getName3() {
        return "Veranstaltungsnummer";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 100;
    }
}
