/*
 * Editable String column bound to one numbered free attribute of each row. Its header is read from
 * the database parameter for that number, and the model leaves the column out when that header is
 * empty.
 */
package SourceFile;

class ExtraFieldColumn2
		extends TableColumn2 {
	private int columnIndex;
	final KlausResultTableModel model;

	/**
	 * Create a new instance of the extra field column.
	 */
	public ExtraFieldColumn2(KlausResultTableModel model, int columnIndex) {
		super();
		this.model = model;
		this.columnIndex = columnIndex;
	}

	public String getCell(int row) {
		return model.getRow(row).getFreeAttribute(columnIndex);
	}

	@Override
	public String getName3() {
		return ParticipantForm.getFreeDbParam(columnIndex).readValue(Application.getDatabase());
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void setValue(Object value, int row) {
		// The edited value is stored as its toString() text.
		model.getRow(row).setFreeAttribute(columnIndex, value.toString());
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
