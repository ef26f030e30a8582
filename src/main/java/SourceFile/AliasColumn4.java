/*
 * Read-only String column showing, for each result row, the code of that row's lecturer, under a
 * localized header.
 */
package SourceFile;

class AliasColumn4
		extends TableColumn2 {
	final KlausResultTableModel model;

	/**
	 * Create a new instance of the alias column.
	 */
	AliasColumn4(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.alias"); //$NON-NLS-1$
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getCell(int row) {
		return model.getRow(row).getLecturer().getCode();
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
