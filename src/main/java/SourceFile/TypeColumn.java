package SourceFile;

/**
 * Spalte fuer den Veranstaltungstyp einer Veranstaltung
 */
public class TypeColumn extends TableColumn2 {

    /**
     * Tabelle, in der eigene Spalte dargestellt wird
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public TypeColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Gib Inhalt der Spalte und der uebergebenen Zeile zurueck
     */
    @Override
    public CourseType getValue(int row) {
        Course course = source.getCourse(row);
        // Returns the course type object itself; its display depends on the renderer for
        // CourseType.
        return course.getType();
    }

    /**
     * Bestimme den Namen der aktuell betroffenen Spalte
     */
    @Override
    public String getName3() {
        return "Typ"; //$NON-NLS-1$
    }

    /**
     * Bestimme den Datentyp
     */
    @Override
    protected Class<CourseType> getType() {
        return CourseType.class;
    }

    /**
     * Bestimme Groesse
     */
    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 100;
    }

}
