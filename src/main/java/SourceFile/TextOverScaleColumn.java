/*
 * Column listing each answer range's scale label with markup removed, or "-" when the stripped
 * label is null. The secondary range's label, handled the same way, is appended after " / ".
 */
package SourceFile;

public class TextOverScaleColumn extends TableColumn2 {

	final AnswerRangeTableModel table;

	protected TextOverScaleColumn(AnswerRangeTableModel table) {
		this.table = table;
	}

	@Override
	public int getDefaultWidth() {
		return 80;
	}

	public String getText(int row) {
		DAnswerRange range = table.getAnswerAt(row);
		String text = MarkupFormatter.stripAllMarkup(range.getScaleLabel());
		// Only null becomes "-"; an empty stripped label stays empty.
		if (text == null) {
			text = "-";
		}
		if (range.hasSecondary()) {
			String secondary = MarkupFormatter.stripAllMarkup(range.getSecondary().getScaleLabel());
			if (secondary == null)
				secondary = "-";
			text += " / " + secondary;
		}
		return text;
	}

	@Override
	public String getName3() {
		return "Text über Skala";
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
