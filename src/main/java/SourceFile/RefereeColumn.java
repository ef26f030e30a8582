package SourceFile;

/**
 * Ziel: Referee
 */
class RefereeColumn
		extends TableColumn2 {

	final KlausResultTableModel model;

	/**
	 * Create a new instance of the referee column.
	 */
	RefereeColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	public String getCell(int row) {
		// Any stored value other than "true", in any case, including none, shows as no.
		return Boolean.parseBoolean(model.getRow(row).getExtAtt(EvaluationOption.AA_CLAUSE_REFEREE))
				? Messages.getString("generic.yes") //$NON-NLS-1$
				: Messages.getString("generic.no"); //$NON-NLS-1$
	}

	/**
	 * Ziel: store result
	 * 
	 * @param value
	 *            new value
	 * @param rowIndex
	 *            row to change
	 */
	@Override
	public void setValue(Object value, int rowIndex) {
		// Compares with != against a boxed Boolean, so this is identity of objects, not equality
		// of values.
		if (GradingSchema.getCurrent() != null && value != Boolean.valueOf(model.getRow(rowIndex).getExtAtt(EvaluationOption.AA_CLAUSE_REFEREE))) {
			GradingSchema.getCurrent().setEnabled(false);
		}
		
		// A null value throws here.
		model.getRow(rowIndex).setExtAtt(EvaluationOption.AA_CLAUSE_REFEREE, value.toString());
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.aaclause.name"); //$NON-NLS-1$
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
