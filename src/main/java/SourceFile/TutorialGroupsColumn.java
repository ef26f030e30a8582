package SourceFile;

/**
 * Spalte fuer Uebergroupenliste
 */
public class TutorialGroupsColumn extends TableColumn2 {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public TutorialGroupsColumn (CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Spalte und der uebergebenen Zeile
     */
    @Override
    public String getValue(int row) {
        // Passes false to format; the output format is decided by the lecturer set.
        return source.getCourse(row).getLecturerSet().format(false);
    }

    /**
     * Bestimme Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Übungsgruppen";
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
        // A wide default of 240 pixels, since the list text can be long.
        return 240;
    }

}
