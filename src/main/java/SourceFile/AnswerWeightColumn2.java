/*
 * Editable number column holding the weight of each answer in the owner's shared weights list.
 */
package SourceFile;

import javax.swing.table.TableCellEditor;

class AnswerWeightColumn2 extends TableColumn2 {
	final AnswerWeightsTableModel owner;

	AnswerWeightColumn2(AnswerWeightsTableModel owner2) {
		this.owner = owner2;
	}

	@Override
	public int getDefaultWidth() {
		return 20;
	}

	public Double getWeight(int row) {
		return owner.weights.get(row);
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	protected Class<Double> getType() {
		return Double.class;
	}

	/**
	 * Only weights of at least 1.0 are stored; a smaller value, for example 0.5, shows an error
	 * message and leaves the previous weight in place.
	 */
	public void setWeight(Double value, int row) {
		if(value >= 1.0) {
			owner.weights.set(row, Double.valueOf(value));			
		} else {
			SwingHelpers.showErrorMessage("Antwortgewicht kann nicht kleiner 1 sein.");
		}
	}

	/**
	 * One editor instance is shared by all rows.
	 */
	private final NumberCellEditor editor = new NumberCellEditor(1);

	@Override
	public TableCellEditor getEditor(int row) {
		return editor;
	}

	@Override
	public String getName3() {
		return "Antwortgewicht";
	}

	@Override
	public void setRowValue(Object value, int row) {
		setWeight((Double) value, row);
	}

	@Override
	public Object getValue(int row) {
		return getWeight(row);
	}
}
