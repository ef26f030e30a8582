/*
 * Column of the online exam list that shows each exam's end date at a fixed width of 80. The date
 * is converted to epoch milliseconds and wrapped in an EpochMillisValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

class EndDateColumn3 extends TableColumn2 {

	EndDateColumn3(OnlineExamTableModel table) {
		this.table = table;
	}

	final OnlineExamTableModel table;

	@Override
	protected int getWidth() {
		return 80;
	}

	@Override
	protected Class<EpochMillisValue> getType() {
		return EpochMillisValue.class;
	}

	@Override
	public String getName3() {
		return "Ende";
	}

	@Override
	public EpochMillisValue getValue(int r) {
		return new EpochMillisValue(Stuff.toEpochMillis(table.getExamAt(r).getEndDate()));
	}
}
