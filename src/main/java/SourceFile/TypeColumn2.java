/*
 * Column showing the display name of each answer range's type. Unlike the other range columns, it
 * ignores any secondary range.
 */
package SourceFile;

public class TypeColumn2 extends TableColumn2 {
	final AnswerRangeTableModel table;

	protected TypeColumn2(AnswerRangeTableModel table) {
		this.table = table;
	}

	@Override
	public int getDefaultWidth() {
		return 80;
	}

	public String getText(int row) {
		return table.getAnswerAt(row).getRangeType().getDisplayName();
	}

	@Override
	public String getName3() {
		return "Typ";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getText(rowIndex);
	}
}
