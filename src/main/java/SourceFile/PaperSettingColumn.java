package SourceFile;

/**
 * Spalte fuer die Papierfragebogeneinstellung
 */
public class PaperSettingColumn extends TableColumn2{

    /**
     * Tabelle, in der Spalte stattfindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public PaperSettingColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme den Inhalt der Zeile
     */
    @Override
    public String getValue(int row) {
        Course course = source.getCourse(row);
        PaperSettings2 selected = course.getResultTypeOverride();
        // Without an override the cell shows the placeholder "<nicht gesetzt>".
        if(selected != null) {
            return selected.getName10();
        }
        return "<nicht gesetzt>";
    }

    /**
     * Bestimme den Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Papierfragebogeneinstellung";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

}
