package SourceFile;

/**
 * Spalte zur Anzeige des Online-Status
 */
public class OnlineStatusColumn extends TableColumn2 {

    /**
     * Tabelle, deren Spalten zu sehen sind
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public OnlineStatusColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme den Inhalt der Spalte und der uebergebenen Zeile
     */
    @Override
    public EvaluationStatus getValue(int row) {
        Course course = source.getCourse(row);
        // The timed state takes precedence over the run status, so a timed course always shows
        // TIMED here.
        if(course.isTimed()) {
            return EvaluationStatus.TIMED;
        }
        return course.getOnlineRunStatus();
    }

    /**
     * Bestimme den Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Online-Status";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<EvaluationStatus> getType() {
        return EvaluationStatus.class;
    }

    /**
     * Bestimme bevorzugte Breite
     */
    @Override
    protected int getDefaultWidth() {
        // Preferred width in pixels, which overrides the base column default.
        return 100;
    }

}
