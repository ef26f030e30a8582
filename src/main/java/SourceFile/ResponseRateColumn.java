package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;

/**
 * Spalte fuer die Antwortrate
 */
public class ResponseRateColumn extends TableColumn2 {

    /**
     * Angabe, ob Spalte sichtbar
     */
    private boolean visible;

    /**
     * Tabelle, in der Spalte stattfindet
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public ResponseRateColumn(CoursesTable coursesTable) {
        this(coursesTable, false);
    }

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable      Tabelle
     * @param onlyCustomEnabled Angabe, ob Spalte anpassbar
     */
    ResponseRateColumn(CoursesTable coursesTable, boolean onlyCustomEnabled) {
        super();
        source = coursesTable;
        this.visible = onlyCustomEnabled;
    }

    /**
     * Bestimme Inhalt der Zeile und uebergebenen Spalte
     */
    @Override
    public String getValue(int row) {
        int participants = source.getCourse(row).getParticipants();
        // Zero or negative participants would divide by zero, so "-" is shown instead.
        if(participants < 1) {
            return "-";
        }

        int value = source.getCourse(row).countAllIncludingPending();
        // Pending answers count too, so the rate can go above 100%; 30 of 40 shows as 75% in the
        // percent format.
        return Stuff.getPercentFormat().format((double)value / participants);
    }

    /**
     * Frage Comparator ab
     */
    @Override
    public Comparator<String> getComparator() {
        // The cells are formatted percent strings, so sorting needs the percent comparator, not
        // plain string order.
        return CoursesTable.PERCENT_COMPARATOR;
    }

    /**
     * Bestimme Spaltennamen
     */
    @Override
    public String getName3() {
        return "R\u00fccklauf";
    }

    /**
     * Frage Sichtbarkeit ab
     */
    @Override
    public boolean isResizable() {
        return visible;
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

}
