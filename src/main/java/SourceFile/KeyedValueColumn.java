package SourceFile;

/**
 * Spalte fuer Antworten auf Veranstaltungsebene
 */
public class KeyedValueColumn extends TableColumn2{

    /**
     * Angabe, ob Spalte sichtbar
     */
    private final boolean visible;

    /**
     * Schluessel, unter dem Antwort gesucht wird
     */
    private final ResponseCountType key;

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     * @param visible Sichtbarkeit
     * @param key Schluessel
     */
    public KeyedValueColumn(CoursesTable coursesTable, boolean visible, ResponseCountType key) {
        super();
        source = coursesTable;
        this.visible = visible;
        this.key = key;
    }

    /**
     * Bestimme Wert der Zelle
     */
    @Override
    public Integer getValue(int row) {
        Course course = source.getCourse(row);
        // A course without an id yields an empty cell (null) instead of a count, so unsaved rows
        // show nothing.
        if(course.getId() == null) {
            return null;
        }
        // Counts the course entries under the configured RatingKind; one column instance covers
        // exactly one key.
        return course.countByStatus(key);
    }

    /**
     * Bestimme Spaltennamen
     */
    @Override
    public String getName3() {
        // The header comes from the key's short label, so two columns with the same key get
        // identical headers.
        return key.getShortLabel();
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    /**
     * Frage Sichtbarkeit ab
     */
    @Override
    public boolean isResizable() {
        return visible;
    }

}
