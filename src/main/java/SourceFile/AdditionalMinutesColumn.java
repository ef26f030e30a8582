/*
 * Column that shows a participant's extra exam time as a minute count, read from the
 * additional-minutes attribute of the row that the shared participants model returns.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class AdditionalMinutesColumn extends TableColumn2 {

	final ParticipantsTableModel table;

	protected AdditionalMinutesColumn(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	@Override
	public String getName3() {
		return "Zusatzzeit";
	}

	public String getValue17(int row) {
		Integer additionalMinutes = Stuff.parseIntegerOrNull(table.getRow(row).getExtAtt(EvaluationOption.KLAUS_ADDITIONAL_MINUTES));
		// A null parse result and zero both give an empty cell, so only participants with extra
		// time show text; for example, "15" shows "15 Minuten".
		if (additionalMinutes == null || additionalMinutes.intValue() == 0)
			return "";
		else
			return additionalMinutes + " Minuten";
	}



	@Override
	protected int getWidth() {
		return 80;
	}



	@Override
	protected Class<String> getType() {
		return String.class;
	}



	@Override
	public Object getValue(int row) {
		return getValue17(row);
	}

}
