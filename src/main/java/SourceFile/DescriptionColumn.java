package SourceFile;

public class DescriptionColumn extends TableColumn2 {

    /**
     * Tabellenmodell.
     */
    final ProjectTableModel model;

    /**
     * Erzeugen der Beschreibungsspalte.
     *
     * @param model Tabellenmodell
     */
    protected DescriptionColumn(ProjectTableModel model) {
        this.model = model;
    }

    /**
     * Holt die Beschreibung der {@link Evaluation Auswertung} mit dem angebenen Index.
     *
     * @param index Index der Zeile in der die Auswertung liegt
     * @return Beschreibung der Auswertung
     */
    public String getDescriptionAt(int index) {
        // Reads the live evaluation, so changes show at the next repaint.
        return model.dialog.getAreaAt(index).getDescription();
    }

    @Override
    public String getName3() {
        return "Beschreibung";
    }

    /**
     * Setze die Beschreibung
     *
     * @param name  Beschreibung
     * @param index Index der Zeile
     */
    protected void setDescription(String name, int index) {
        // Writes straight into the shared evaluation object, not a copy.
        model.dialog.getAreaAt(index).setDescription(name);
    }

    @Override
    public boolean isEditable() {
        // Claims to be editable, but the project model is set read-only in ProjectTable.
        return true;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public int getDefaultWidth() {
        // Default 150 with a 200 ceiling; the column is not resizable.
        return 150;
    }

    @Override
    public int getMaxWidth() {
        return 200;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void setRowValue(Object value, int row) {
        // The cast relies on getType returning String.
        setDescription((String) value, row);
    }

    @Override
    public Object getValue(int index) {
        return getDescriptionAt(index);
    }
}
