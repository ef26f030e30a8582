/*
 * Column of the online exam list that shows the raw-id count from the exam metadata as text, at a
 * fixed width of 80.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

class ParticipantCountColumn extends TableColumn2 {

	ParticipantCountColumn(OnlineExamTableModel table) {
		this.table = table;
	}

	final OnlineExamTableModel table;

	@Override
	public String getName3() {
		return "Teilgenommen";
	}

	@Override
	public String getValue(int r) {
		OnlineExamMetadata exam = table.getExamAt(r);
		// This uses the raw-id count, whereas ExamineeCountColumn reads getNumParticipants.
		int numRawIds = exam.getNumRawIds();
		return String.valueOf(numRawIds);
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
