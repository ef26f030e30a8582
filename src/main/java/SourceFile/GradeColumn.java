package SourceFile;

class GradeColumn
		extends TableColumn2 {
	final KlausResultTableModel model;

	GradeColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("gradestable.cl.grade"); //$NON-NLS-1$
	}

	@Override
	protected Class<GradeRow> getType() {
		return GradeRow.class;
	}

	public GradeRow getGrade(int row) {
		// While the grading key must be checked again, every row shows the not-calculated grade
		// instead of one worked out.
		if (GradingSchema.isGradingKeyInvalid()) {
			return GradeRow.NOT_CALCULATED;
		}

		// The grade is taken from the exam model held by the table model.
		return model.gradeCalculator.gradeFor(model.getRow(row));
	}

	@Override
	public Formatter getCustomRenderer() {
		return GradeRow.FORMATTER;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getGrade(rowIndex);
	}
}
