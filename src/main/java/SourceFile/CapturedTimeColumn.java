/*
 * Read-only column showing, per result row, the capture time that
 * KlausResultTableModel.getCapturedTime reports, converted from a SQL Timestamp to an
 * EpochMillisValue.
 */
package SourceFile;

import java.sql.Timestamp;

public class CapturedTimeColumn
		extends TableColumn2 {
	final KlausResultTableModel model;

	/**
	 * Create a new instance of the captured time column.
	 */
	protected CapturedTimeColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	public EpochMillisValue getCell(int row) {
		Timestamp captured = KlausResultTableModel.getCapturedTime(model.getRow(row));

		// getCapturedTime yields null unless exactly one raw record exists, so such rows get an
		// empty cell.
		if (captured == null) {
			return null;
		} else {
			return new EpochMillisValue(captured.toInstant());
		}
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.captured"); //$NON-NLS-1$
	}

	@Override
	protected Class<EpochMillisValue> getType() {
		return EpochMillisValue.class;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
