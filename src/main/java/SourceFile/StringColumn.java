package SourceFile;

/**
 * Spaltendefinition zum Anzeigen des Namens und der Bescheibung.
 *
 * 
 */
class StringColumn extends TableColumn2 {

    /**
     * Besitzer der Spalte, definiert Daten.
     */
    final SampleTableModel owner;

    /**
     * Welches Feld soll editiert werden (1.Feld oder 2.Feld)
     */
    private int column;

    /**
     * Erzeugen der Textspalte.
     *
     * @param model
     *            Besitzer der Daten
     * @param column
     *            Spaltennummer
     */
    public StringColumn(SampleTableModel model, int column) {
        // Column 1 selects the name field; any other number selects the description.
        this.owner = model;
        this.column = column;
    }

    /**
     * Holt den Text der {@link SampleEntry Zeile} mit dem angebenen Index.
     *
     * @param index
     *            Index der Zeile
     *
     * @return Text des Feldes
     */
    public String getText(int index) {
        // Anything other than 1, including 0 or 3, falls through to the description.
        if (column == 1) {
            return this.owner.rows.get(index).name;
        } else {
            return this.owner.rows.get(index).description;
        }

    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Setzt den Text des Feldes.
     *
     * @param text
     *            Text
     * @param index
     *            Index der Zeile
     */
    protected void setText(String text, int index) {
        // Uses the same column rule as getText so the read and written field always match.
        if (column == 1) {
            this.owner.rows.get(index).name = text;
        } else {
            this.owner.rows.get(index).description = text;
        }
    }

    @Override
    public String getName3() {
        // The title uses the raw column number, for example "Spalte 2".
        return "Spalte " + column;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    protected void setRowValue(Object value, int row) {
        setText((String) value, row);
    }

    @Override
    public Object getValue(int index) {
        return getText(index);
    }
}
