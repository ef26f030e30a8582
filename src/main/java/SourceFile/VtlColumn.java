/*
 * Column summarising three flags per answer range, each written as "+" or "-" before a letter. V
 * tests for a non-empty refusal text, T for a non-empty scale label, and L for hasScaleLabels. A
 * range with only a refusal text shows "+V -T -L". A secondary range adds its own three flags
 * after " / ".
 */
package SourceFile;

import de.talvano.common.Stuff;

public class VtlColumn extends TableColumn2 {

	final AnswerRangeTableModel table;

	protected VtlColumn(AnswerRangeTableModel table) {
		this.table = table;
	}

	@Override
	public int getDefaultWidth() {
		return 30;
	}

	public String getText(int row) {
		DAnswerRange range = table.getAnswerAt(row);
		String text = vtlText(range);
		if (range.hasSecondary()) {
			text += " / " + vtlText(range.getSecondary());
		}
		return text;
	}

	private String vtlText(DAnswerRange range) {
		boolean hasRefuse = !Stuff.isNullOrEmpty(range.getTexts().get(ScaleAnswer.REFUSE));
		boolean hasLabel = !Stuff.isNullOrEmpty(range.getScaleLabel());
		boolean hasScale = range.hasScaleLabels();
		return formatFlag("V", hasRefuse) + " " + formatFlag("T", hasLabel) + " " + formatFlag("L", hasScale);
	}

	private String formatFlag(String code, boolean value) {
		return (value ? "+" : "-") + code;
	}

	@Override
	public String getName3() {
		return "VTL";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getText(row);
	}
}
