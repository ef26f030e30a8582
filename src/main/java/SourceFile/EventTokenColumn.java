package SourceFile;

/**
 * Spalte fuer die Anzahl an Veranstaltungstokens
 */
public class EventTokenColumn extends TableColumn2 {

    /**
     * Angabe, ob Spalte sichtbar
     */
    private boolean visible;

    /**
     * Tabelle, auf der die Spalte stattfindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     * 
     * @param coursesTable Tabelle
     * @param visible      Sichtbarkeit
     */
    public EventTokenColumn(CoursesTable coursesTable, boolean visible) {
        super();
        source = coursesTable;
        this.visible = visible;
    }

    /**
     * Bestimme den Wert dieser Spalte und der uebergebenen Zeile
     */
    @Override
    public Integer getValue(int row) {
        Course course = source.getCourse(row);
        // The row index is passed straight to the table, so it must be a valid row of source.
        return course.getEventTokenCount();
    }

    /**
     * Bestimme den Namen der Spalte
     */
    @Override
    public String getName3() {
        // Column header text; it is returned as a fixed German literal and is not localised here.
        return "Veranstaltungstokens";
    }

    /**
     * Frage Sichtbarkeit ab
     */
    @Override
    public boolean isResizable() {
        // The visibility flag is reported through isResizable, so a column built with
        // visible=false is also never resizable.
        return visible;
    }

    /**
     * Frage Datentyp ab
     */
    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

}
