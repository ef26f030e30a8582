package SourceFile;

/**
 * Spaltendefinition zum Anzeigen des Teilbereichs der Auswertung.
 *
 * 
 */

class SubAreaColumn extends TableColumn2 {

    /**
     * Tabellenmodell.
     */
    final ProjectTableModel model;

    /**
     * Erzeugen der Teilbereichsspalte.
     *
     * @param model Tabellenmodell
     */
    SubAreaColumn(ProjectTableModel model) {
        this.model = model;
    }

    /**
     * Holt den Namen des Teilbereichs der {@link Evaluation Auswertung} mit dem angebenen Index.
     *
     * @param index Index der Zeile in der die Auswertung liegt
     * @return Name des Teilbereichs
     */
    public String getSubAreaName(int index) {
        // Shows the name only, so two subareas with the same name look the same.
        return model.dialog.getAreaAt(index).getArea().getName6();
    }

    @Override
    public String getName3() {
        return "Teilbereich";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int index) {
        return getSubAreaName(index);
    }
}
