/*
 * Column of the online exam list that shows each exam's short name at a fixed width of 80.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

import org.apache.commons.lang3.StringUtils;

class ShortLinkColumn extends TableColumn2 {

	ShortLinkColumn(OnlineExamTableModel table) {
		this.table = table;
	}

	final OnlineExamTableModel table;

	@Override
	public String getName3() {
		return "Kurzlink";
	}

	@Override
	public String getValue(int r) {
		OnlineExamMetadata exam = table.getExamAt(r);
		// defaultString turns a null short name into an empty cell instead of the text "null".
		return StringUtils.defaultString(exam.getShortname(), "");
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
