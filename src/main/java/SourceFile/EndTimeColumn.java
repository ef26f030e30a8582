/*
 * Read-only column, width 120, that shows each participant's calculated end time wrapped in an
 * EpochMillisValue.
 */
package SourceFile;

class EndTimeColumn extends TableColumn2 {

	final ParticipantsTableModel table;

	EndTimeColumn(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	public EpochMillisValue getValue22(final int row) {
		// The calculator's result is wrapped without a null check, so a missing end time reaches
		// EpochMillisValue as it is.
		return new EpochMillisValue(ParticipantTimeCalculator.getEndTime(table.getRow(row)));
	}

	@Override
	public String getName3() {
		return "Ende";
	}

	
	@Override
	protected int getWidth() {
		return 120;
	}


	@Override
	protected Class<EpochMillisValue> getType() {
		return EpochMillisValue.class;
	}

	

	@Override
	public Object getValue(int row) {
		return getValue22(row);
	}


}
