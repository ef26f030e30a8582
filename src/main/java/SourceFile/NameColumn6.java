/*
 * Wide column (450) of the online exam list that shows each exam's name from its metadata. Its
 * header text is fixed rather than looked up in the message bundle.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

class NameColumn6 extends TableColumn2 {
	NameColumn6(OnlineExamTableModel table) {
		this.table = table;
	}

	final OnlineExamTableModel table;

	@Override
	public String getName3() {
		return "Name";
	}

	@Override
	protected int getWidth() {
		return 450;
	}

	@Override
	public String getValue(int rowIndex) {
		OnlineExamMetadata exam = table.getExamAt(rowIndex);
		return exam.getName();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
