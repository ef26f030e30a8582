/*
 * Column of a CoursesTable that shows, for each row, the comparison scope of the course in that
 * row. Cells are read through the owning table's getCourse.
 */
package SourceFile;

/**
 * Spalte fuer den Vergleichsbereich, den eine Veranstaltung fuer ihre Einzelauswertungen statt
 * dem der Evaluation festlegt; leer, wenn sie den der Evaluation nutzt.
 */
public class ComparisonScopeColumn extends TableColumn2<EventScope> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public ComparisonScopeColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    @Override
    public EventScope getValue(int row) {
        return source.getCourse(row).getComparisonScope();
    }

    @Override
    public String getName3() {
        // The heading is the option's toString, so it follows the option's own label.
        return EvaluationOption.OVERRIDE_COMPARISON_SCOPE.toString();
    }

    @Override
    protected Class<EventScope> getType() {
        return EventScope.class;
    }
}
