/*
 * Read-only column that turns the begin-time extended attribute of each result row into an
 * EpochMillisValue. The cell therefore holds a time value rather than the raw attribute text.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class BeginTimeColumn
		extends TableColumn2 {

	final KlausResultTableModel model;

	/**
	 * Create a new instance of the begin time column.
	 */
	protected BeginTimeColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	public EpochMillisValue getCell(int row) {
		String timeString = model.getRow(row).getExtAtt(EvaluationOption.KLOPS_BEGIN_TIME);

		// An empty or missing attribute gives a null cell, so no parse is attempted.
		if (Stuff.isEmpty(timeString)) {
			return null;
		} else {
			return new EpochMillisValue(Stuff.parseDateTime(timeString));
		}
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.begintime"); //$NON-NLS-1$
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
