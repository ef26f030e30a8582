package SourceFile;

import java.util.Date;

/**
 * Spalte fuer Start der Online-Evaluation
 */
public class OnlineStartColumn extends TableColumn2{

    /**
     * Tabelle, in der Spalte stattfindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    protected OnlineStartColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme Inhalt der Spalte
     */
    @Override
    public DateLabel getValue(int row) {
        Course course = source.getCourse(row);
        Date val = course.getOnlineStartDate();
        // A missing start date means the evaluation is started by hand, so "manuell" is shown
        // instead.
        if(val != null) {
            return new DateLabel(val, "{0}", true);
        }
        return new DateLabel(null, "manuell", true);
    }

    /**
     * Bestimme Name der Spalte
     */
    @Override
    public String getName3() {
        return "Start der Onlineevaluation";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<DateLabel> getType() {
        return DateLabel.class;
    }

}
