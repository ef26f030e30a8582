package SourceFile;

public class RespondentTypeColumn extends TableColumn2 {


    /**
     * Tabellenmodell.
     */
    final ProjectTableModel model;

    /**
     * Erzeugen der Befragtenartspalte.
     *
     * @param model Modell.
     */
    public RespondentTypeColumn(ProjectTableModel model) {
        this.model = model;
    }

    /**
     * Holt die Befragtenart der {@link Evaluation Auswertung} mit dem angebenen Index.
     *
     * @param index Index der Zeile in der die Auswertung liegt
     * @return Befragtenart der Auswertung, leer für Koordinatoren
     */
    public String getRespondentType(int index) {
        final Evaluation area = model.dialog.getAreaAt(index);
        // Coordinator rows have no respondent type and show empty.
        if (Evaluation.getCoordinatorMarker().equals(area) || area.isAreaCoordinator()) {
            return "";
        } else {
            // Requires a non-null respondent type on ordinary evaluations.
            return area.getRespondentType().getDisplayText();
        }
    }

    @Override
    public String getName3() {
        return "Befragtenart";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    public int getDefaultWidth() {
        return 80;
    }

    @Override
    public Object getValue(int index) {
        return getRespondentType(index);
    }
}
