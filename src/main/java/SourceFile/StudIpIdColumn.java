package SourceFile;

/**
 * Spalte fuer Stud.IP-Id
 */
public class StudIpIdColumn extends CourseFieldColumn{

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public StudIpIdColumn (CoursesTable coursesTable) {
        // Reads the STUDIP_VL_ID field; the column is flagged true in the base class.
        super(coursesTable, EvaluationOption.STUDIP_VL_ID, "Stud.IP-ID", true);
    }

}
