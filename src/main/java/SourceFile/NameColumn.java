package SourceFile;

/**
 * Spaltendefinition zum Anzeigen des Namens der Auswertung.
 *
 * 
 */

class NameColumn extends TableColumn2 {

    /**
     * Tabellenmodell.
     */
    final ProjectTableModel model;

    /**
     * Erzeugen der Namensspalte.
     *
     * @param model Tabellenmodell
     */
    NameColumn(ProjectTableModel model) {
        this.model = model;
    }

    @Override
    public boolean isVisible() {
        // Hidden by default, though its width of 250 still applies if it is shown.
        return false;
    }

    @Override
    public int getDefaultWidth() {
        return 250;
    }

    /**
     * Holt den Namen der {@link Evaluation Auswertung} mit dem angebenen Index.
     *
     * @param index Index der Zeile in der die Auswertung liegt
     * @return Name der Auswertung
     */
    public String getAreaName(int index) {
        final Evaluation area = model.dialog.getAreaAt(index);
        // The coordinator marker is checked first, before the area-coordinator case.
        if (Evaluation.getCoordinatorMarker().equals(area)) {
            return Messages.getString("usereditor.coordinator");
        } else if (area.isAreaCoordinator()) {
            return Messages.getString("usereditor.areacoordinator");
        } else {
            return model.dialog.getAreaAt(index).getDisplayName();
        }
    }

    @Override
    public String getName3() {
        return "Name";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int index) {
        return getAreaName(index);
    }
}
