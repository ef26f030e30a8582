package SourceFile;

import java.util.Date;

public class EndDateColumn extends TableColumn2 {

    /**
     * Tabellenmodell.
     */
    final ProjectTableModel model;

    /**
     * Erzeugen der Enddatumsspalte.
     *
     * @param model Modell.
     */
    public EndDateColumn(ProjectTableModel model) {
        this.model = model;
    }

    @Override
    public String getName3() {
        return "Enddatum";
    }


    @Override
    protected Class<Date> getType() {
        // Date type lets the table pick date rendering and sorting.
        return Date.class;
    }

    /**
     * Holt das Enddatum der {@link Evaluation Auswertung} mit dem angebenen Index.
     *
     * @param index Index der Zeile in der die Auswertung liegt
     * @return Endatum der Auswertung
     */
    public Date getEndDate(int index) {
        // May return whatever the evaluation holds, including null.
        return model.dialog.getAreaAt(index).getEndDate();
    }

    @Override
    public int getDefaultWidth() {
        return 60;
    }

    @Override
    public Object getValue(int index) {
        return getEndDate(index);
    }

}
