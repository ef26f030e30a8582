package SourceFile;

/**
 * Spalte fuer Hinweis im Fragebogen
 */
public class NoticeColumn extends TableColumn2{

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public NoticeColumn (CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Zeile und der uebergebenen Spalte
     */
    @Override
    public String getValue(int row) {
        WebBox box = source.getCourse(row).getWebBox();
        // A course without a web box shows an empty string instead of null.
        return box == null ? "" : box.getContent();
    }

    /**
     * Bestimme Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Fragebogenhinweis";
    }

    /**
     * Frage ab nach Konverter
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
