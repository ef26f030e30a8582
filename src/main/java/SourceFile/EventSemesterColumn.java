/*
 * Table column that shows, for each row of the courses table, the short label of the period of
 * that course's evaluation. Each call resolves the row to a course through the table kept at
 * construction, so the cell always reflects the course that is at that row at the time.
 */
package SourceFile;

/**
 * Spalte fuer das Semester (den Zeitraum) einer Veranstaltung
 */
public class EventSemesterColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventSemesterColumn(CoursesTable coursesTable) {
        super();
        // The table is kept rather than a list of courses, so rows are looked up afresh on every
        // read.
        source = coursesTable;
    }

    /**
     * The short label of the period of the course's evaluation; empty for an evaluation without
     * a period.
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        GlobalEvaluation period = course.getEvaluation().getKind();
        // Both a missing period and NONE give an empty cell. Any other period shows its short
        // label, for example the label of a winter term.
        return period == null || period == GlobalEvaluation.NONE ? "" : period.getName16();
    }

    @Override
    public String getName3() {
        return "Semester";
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
