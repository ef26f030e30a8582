package SourceFile;

/**
 * Spalte de Additional Teachers
 */
public class AdditionalTeachersColumn extends TableColumn2{

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public AdditionalTeachersColumn (CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Spalte und der uebergebenen Zeile
     */
    @Override
    public String getValue(int row) {
        // The text comes preformatted from the course.
        return source.getCourse(row).getLecturersText();
    }

    /**
     * Bestimme den Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Zusatzlehrende";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public boolean isResizable() {
        // Fixed to false, so this column can never be resized.
        return false;
    }

}
