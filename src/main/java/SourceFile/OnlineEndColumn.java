package SourceFile;

import java.util.Date;

/**
 * Spalte fuer das Ende der Onlineevaluation
 */
public class OnlineEndColumn extends TableColumn2{

    /**
     * Tabelle, in der die Spalte stattfindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    protected OnlineEndColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    /**
     * Bestimme den Inhalt der Zeile
     */
    @Override
    public DateLabel getValue(int row) {
        Course course = source.getCourse(row);
        // A missing end date means the evaluation is ended by hand, so the label shows "manuell"
        // instead of a date.
        Date val = course.getOnlineFinishDate();
        if(val != null) {
            // The "{0}" pattern places the date itself into the label text.
            return new DateLabel(val, "{0}", true);
        }
        return new DateLabel(null, "manuell", true);
    }

    /**
     * Bestimme den Namen der Spalte
     */
    @Override
    public String getName3() {
        return "Ende der Onlineevaluation";
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<DateLabel> getType() {
        return DateLabel.class;
    }

}
