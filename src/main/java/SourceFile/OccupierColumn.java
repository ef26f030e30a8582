package SourceFile;

/**
 * Spalte mit aktueller Besetzung.
 *
 * 
 */

class OccupierColumn extends TableColumn2 {

    /**
     * Tabellenmodell.
     */
    final ProjectTableModel model;

    /**
     * Erzeugen der Besetzungsspalte.
     *
     * @param model Tabellenmodell
     */
    OccupierColumn(ProjectTableModel model) {
        this.model = model;
    }

    /**
     * Holt die Besetzung des Teilbereichs der {@link Evaluation Auswertung} mit dem angebenen Index.
     *
     * @param index Index der Zeile in der die Auswertung liegt
     * @return Besetzung des Teilbereichs, leer wenn frei oder selbst besetzt
     */
    public String getOccupier(int index) {
        final Area2 subarea = model.dialog.getAreaAt(index).getArea();
        // Uses the dialog's cache, so the column shows occupiers as of the last cache clear.
        final String occupier = model.dialog.getOccupier(subarea);
        // Our own lock shows empty, the same as a free area.
        return (occupier == null || "locked_by_me".equals(occupier)) ? "" : occupier;
    }

    @Override
    public String getLabel() {
        // Used as the column label, explaining when an area is unavailable.
        return "Ein Teilbereich ist nicht verfügbar, wenn er bereits von einer anderen Person gerade verwendet wird.";
    }

    @Override
    public String getName3() {
        return "besetzt von";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int index) {
        return getOccupier(index);
    }
}
