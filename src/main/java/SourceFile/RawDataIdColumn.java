package SourceFile;

/**
 * Spalte fuer ID des Rohdatensatzes
 *
 *
 */
public class RawDataIdColumn extends TableColumn2{

    /**
     * Tabelle, in der Spalte steht
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public RawDataIdColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Zeile und der uebergebenen Spalte
     */
    @Override
    public Integer getValue(int row) {
        // Uses the checked id getter; the behaviour when there is no id depends on Course.
        return source.getCourse(row).getIdChecked();
    }

    /**
     * Bestimme Name der Spalte
     */
    @Override
    public String getName3() {
        return "Rohdaten-ID";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    /**
     * Bestimme bevorzugte Breite
     */
    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 60;
    }

}
