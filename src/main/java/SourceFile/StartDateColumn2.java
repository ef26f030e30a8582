/*
 * Column of the online exam list that shows each exam's start date at a fixed width of 80. The
 * date is converted to epoch milliseconds and wrapped in an EpochMillisValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

class StartDateColumn2 extends TableColumn2 {
	
	StartDateColumn2(OnlineExamTableModel table) {
		this.table = table;
	}

	final OnlineExamTableModel table;

	@Override
	public String getName3() {
		return "Beginn";
	}

	@Override
	protected int getWidth() {
		return 80;
	}

	@Override
	public EpochMillisValue getValue(int r) {
		return new EpochMillisValue(Stuff.toEpochMillis(table.getExamAt(r).getStartDate()));
	}

	@Override
	protected Class<EpochMillisValue> getType() {
		return EpochMillisValue.class;
	}
}
