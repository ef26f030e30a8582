/*
 * Read-only Integer column whose cell is the grade ScoreCache gives for the row's course; the
 * model adds it only when the dynamicgrade config flag is set.
 */
package SourceFile;

class DynamicGradeColumn
		extends TableColumn2 {

	final KlausResultTableModel model;

	/**
	 * Create a new instance of the dynamic grade column.
	 */
	DynamicGradeColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	public Integer getCell(int row) {
		return ScoreCache.getGrade(model.getRow(row));
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.dynamicgrade"); //$NON-NLS-1$
	}

	@Override
	protected Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
