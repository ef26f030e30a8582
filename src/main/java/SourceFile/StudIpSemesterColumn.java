package SourceFile;

/**
 * Spalte zum bestimmen des Stud.IP-Semesters
 */
public class StudIpSemesterColumn extends CourseFieldColumn{

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public StudIpSemesterColumn (CoursesTable coursesTable) {
        // Reads the STUDIP_SEM_ID field; the column is flagged true in the base class.
        super(coursesTable, EvaluationOption.STUDIP_SEM_ID, "Stud.IP-Semester", true);
    }

}
