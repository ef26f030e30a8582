package SourceFile;

/**
 * Spalte zum bestimmen, ob Erinnerungen gesendet
 */
public class ReminderSentColumn extends TableColumn2{

    /**
     * Angabe, ob Spalte sichtbar
     */
    private boolean visible;

    /**
     * Tabelle, in der die Spalte steht
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     * @param onlyCustomEnabled Angabe, ob Spalte verschiebbar
     */
    public ReminderSentColumn (CoursesTable coursesTable, boolean onlyCustomEnabled) {
        super();
        source = coursesTable;
        this.visible = onlyCustomEnabled;
    }

    /**
     * Bestimme Inhalt der Spalte und uebergbener Zeile
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        int days = TokenMailLog.countMailDays(course);
        // A positive day count shows as "ja (n)"; zero or below shows as "nein".
        if(days > 0) {
            return "ja (" + days + ")";
        }
        return "nein";
    }

    /**
     * Bestimme Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Erinnerung gesendet";
    }

    /**
     * Frage Sichtbarkeit ab
     */
    @Override
    public boolean isResizable() {
        // Returns the flag passed to the constructor.
        return visible;
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

}
