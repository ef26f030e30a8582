/*
 * Read-only column, width 120, showing each participant's calculated start time wrapped in an
 * EpochMillisValue.
 */
package SourceFile;

class StartTimeColumn extends TableColumn2 {

	final ParticipantsTableModel table;

	StartTimeColumn(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	@Override
	protected int getWidth() {
		return 120;
	}

	@Override
	public String getName3() {
		return "Start";
	}

	@Override
	protected Class<EpochMillisValue> getType() {
		return EpochMillisValue.class;
	}


	public EpochMillisValue getValue30(final int row) {
		// The calculator's result is wrapped without a null check, so a missing start time reaches
		// EpochMillisValue as it is.
		return new EpochMillisValue(ParticipantTimeCalculator.getStartTime(table.getRow(row)));
	}

	@Override
	public Object getValue(int row) {
		return getValue30(row);
	}
}
