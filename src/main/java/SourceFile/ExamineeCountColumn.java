/*
 * Column of the online exam list that shows each exam's participant count from its metadata, at a
 * fixed width of 80 and under a fixed header.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

class ExamineeCountColumn extends TableColumn2 {

	ExamineeCountColumn(OnlineExamTableModel table) {
		this.table = table;
	}

	final OnlineExamTableModel table;

	@Override
	public String getName3() {
		return "Pr\u00fcflinge";
	}

	@Override
	public String getValue(int r) {
		OnlineExamMetadata exam = table.getExamAt(r);
		int numParticipants = exam.getNumParticipants();
		// The count is converted to text because getType declares String.
		return String.valueOf(numParticipants);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected int getWidth() {
		return 80;
	}
}
