package SourceFile;

/**
 * Spaltendefinition zum Anzeigen der Zahl.
 * 
 */

class IntegerColumn extends TableColumn2 {

	/**
	 * Besitzer der Spalte, definiert Daten.
	 */
	final SampleTableModel owner;

	/**
	 * Erzeugen der Zahlenspalte.
	 * 
	 * @param model
	 *            Besitzer der Daten
	 */
	IntegerColumn(SampleTableModel model) {
		// Shares the owner's rows, so edits land in the same entries the other columns show.
		this.owner = model;
	}

	/**
	 * Holt die Zahl der {@link SampleEntry Zeile} mit dem angebenen Index.
	 *
	 * @param index
	 *            Index der Zeile
	 *
	 * @return Zahl der Zeile
	 */
	public Integer getNumber(int index) {
		// Autoboxes the primitive delay; a bad index throws.
		return owner.rows.get(index).delay;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	/**
	 * Setzt die Zahl.
	 * 
	 * @param name
	 *            Zahl
	 * @param index
	 *            Index der Zeile
	 */
	protected void setNumber(Integer name, int index) {
		// A null value throws on unboxing into the int field.
		owner.rows.get(index).delay = name;
	}

	@Override
	public String getName3() {
		return "Spalte 4";
	}

	@Override
	protected Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	protected void setRowValue(Object value, int index) {
		// The cast relies on getType returning Integer so the editor yields Integer values.
		setNumber((Integer) value, index);
	}

	@Override
	public Object getValue(int index) {
		return getNumber(index);
	}
}
