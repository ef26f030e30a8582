package SourceFile;

/**
 * Spalte zum veroeffentlichen des Ergebnisses
 */
public class PublishResultColumn extends TableColumn2{

    /**
     * Tabelle, in der Spalte steht
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public PublishResultColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Spalte und der uebergebenen Zeile
     */
    @Override
    public Boolean getValue(int row) {
        Course course = source.getCourse(row);
        return course.isResultPublic();
    }

    /**
     * Bestimme Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Ergebnis \u00f6ffentl.";
    }

    /**
     * Schalte Oeffentlich las Einstellung ein und aus
     */
    public void setValueAt(Boolean newValue, int row) {
        Course course = source.getCourse(row);
        // Writes straight into the course; isEditable blocks this when the table is read-only.
        course.setResultPublic(newValue);
    }

    /**
     * Spalte ist editierbar
     */
    @Override
    public boolean isEditable() {
        // Edits are allowed only while the table is not read-only.
        return !source.readOnly;
    }

    /**
     * Spalte ist selectierbar
     */
    @Override
    public boolean isSelectable(int row) {
        return true;
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    /**
     * Bestimme Breite
     */
    @Override
    public int getDefaultWidth() {
        return 40;
    }

    /**
     * Spalte ist nicht veraenderbar
     */
    @Override
    public boolean isResizable() {
        return false;
    }

    /**
     * Setze Inhalt der Zeile selber
     */
    @Override
    public void setValue(Object newValue, int row) {
        // The generic setter casts to Boolean, so a value of any other type throws a
        // ClassCastException.
        setValueAt((Boolean) newValue, row);
    }

}
