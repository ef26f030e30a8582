/*
 * Fixed-width Double column that sums each row's points through the model's ZERO_FILTER, which
 * turns each zero into 1 and everything else into 0.
 */
package SourceFile;

public class ZeroPointsQuestionCountColumn
		extends TableColumn2 {
	final KlausResultTableModel model;

	/**
	 * Create a new instance of the zero points question count column.
	 */
	protected ZeroPointsQuestionCountColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	public Double getCell(int row) {
		Course c = model.getRow(row);

		if (!ScoreCache.hasAnyAnswer(c)) {
			// NaN instead of 0 for rows without any answer, so they stay distinct from rows that
			// have no zero scores.
			return Double.NaN;
		}

		return Double.valueOf(ScoreCache.getPointsForGroup(c, KlausResultTableModel.ZERO_FILTER).doubleValue());
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.sum.zero.points.question.count"); //$NON-NLS-1$
	}

	@Override
	protected Class<Double> getType() {
		return Double.class;
	}

	@Override
	public int getWidth() {
		return 80;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
