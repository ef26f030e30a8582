package SourceFile;

/**
 * Spalte fuer Anzahl der Uebungsgruppenleitenden
 */
public class TutorCountColumn extends TableColumn2{

    /**
     * Tabelle, in der sich Spalte befindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public TutorCountColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Zeile
     */
    @Override
    public Integer getValue(int row) {
        Course course = source.getCourse(row);
        // The tutor count comes straight from the course, with no null check on the course
        // returned for the row.
        return course.getTutorCount();
    }

    /**
     * Bestimme Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Anzahl \u00dcbungsgruppenleitende";
    }

    /**
     * Frage Kovertierer ab
     */
    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public boolean isResizable() {
        // Fixed to false, so this column can never be resized, whatever the table settings are.
        return false;
    }

}
