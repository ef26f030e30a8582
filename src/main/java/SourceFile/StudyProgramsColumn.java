/*
 * Table column whose string cell for a row lists the names of that row's course study programs,
 * looked up on every call through the owning courses table.
 */
package SourceFile;

import java.util.StringJoiner;

/**
 * Spalte fuer die Studiengaenge einer Veranstaltung
 */
public class StudyProgramsColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public StudyProgramsColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * The names of the course's study programs, separated by commas.
     */
    @Override
    public String getValue(int row) {
        // StringJoiner gives an empty string for a course without study programs and no trailing
        // separator otherwise; e.g. "Physik" and "Chemie" give "Physik, Chemie".
        StringJoiner names = new StringJoiner(", ");
        for (Degree degree : source.getCourse(row).getStudyPrograms()) {
            names.add(degree.getName());
        }
        return names.toString();
    }

    @Override
    public String getName3() {
        return "Studiengänge";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }
}
