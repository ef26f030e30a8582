package SourceFile;

/**
 * Spaltendefinition zum Anzeigen des Optionsfeldes.
 * 
 */

class BooleanColumn extends TableColumn2 {

	/**
	 * Besitzer der Spalte, definiert Daten.
	 */
	final SampleTableModel owner;

	/**
	 * Erzeugen der aktiven Spalte.
	 * 
	 * @param model
	 *            Besitzer der Daten
	 */
	BooleanColumn(SampleTableModel model) {
		// Reads and writes go straight to the owner's row list, so edits change the shared
		// entries.
		this.owner = model;
	}

	/**
	 * Holt die Aktiv Eigenschaft der {@link SampleEntry Zeile} mit dem angebenen Index.
	 *
	 * @param index
	 *            Index der Zeile
	 *
	 * @return true für aktiv
	 */
	public Boolean getFlag(int index) {
		// Autoboxes the primitive field; an index outside the row list throws.
		return owner.rows.get(index).active;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	/**
	 * A null flag cannot be unboxed into the primitive field and throws.
	 */
	protected void setFlag(Boolean flag, int index) {
		owner.rows.get(index).active = flag;
	}

	@Override
	public String getName3() {
		return "Spalte 3";
	}

	@Override
	protected Class<Boolean> getType() {
		return Boolean.class;
	}

	@Override
	protected void setRowValue(Object value, int index) {
		// The table must only deliver Boolean values here, or the cast fails.
		setFlag((Boolean) value, index);
	}

	@Override
	public Object getValue(int index) {
		return getFlag(index);
	}
}
