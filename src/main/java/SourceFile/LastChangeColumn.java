/*
 * Read-only column, width 120, showing when a participant's record was last updated; the value is
 * parsed from a stored attribute.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

class LastChangeColumn extends TableColumn2 {

	final ParticipantsTableModel table;

	LastChangeColumn(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	public EpochMillisValue getValue26(final int row) {
		// The stored text is turned into a date by Stuff.toDate and wrapped without a null check,
		// so an absent timestamp reaches EpochMillisValue as whatever toDate returns.
		Date d = Stuff.toDate(table.getRow(row).getExtAtt(EvaluationOption.KLAUS_LAST_KLOPS_UPDATE));
		return new EpochMillisValue(d);
	}

	@Override
	public String getName3() {
		return "Letzte Änderung";
	}



	@Override
	protected boolean isResizable() {
		return false;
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
		return getValue26(row);
	}


}
