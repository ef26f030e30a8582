package SourceFile;

/**
 * Spalte fuer Lehrenden Modus
 */
public class TeachersColumn extends TableColumn2{

    /**
     * Tabelle, in der Spalte stattfindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public TeachersColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Zelle
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        // The mode is computed from the course on every call and shown through its toString.
        return ParallelModes.getParallelMode(course).toString();
    }

    /**
     * Bestimme Name der Spalte
     */
    @Override
    public String getName3() {
        return "Mehrere Lehrende";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Bestimme Breite
     */
    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 80;
    }

    /**
     * Spalte ist immer sichtbar
     */
    @Override
    public boolean isResizable() {
        // Always true, unlike the columns whose result depends on a visibility flag.
        return true;
    }

}
