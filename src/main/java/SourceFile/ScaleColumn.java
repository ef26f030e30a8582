/*
 * Column showing each answer range's short description, with the secondary range's description
 * appended after " / " when one exists. It overrides no edit methods, so editing follows
 * TableColumn2.
 */
package SourceFile;

public class ScaleColumn extends TableColumn2 {

	final AnswerRangeTableModel table;

	protected ScaleColumn(AnswerRangeTableModel table) {
		this.table = table;
	}

	@Override
	public int getDefaultWidth() {
		return 400;
	}

	public String getText(int row) {
		DAnswerRange answerRange = table.getAnswerAt(row);
		String text = answerRange.describeShort(false);
		if (answerRange.hasSecondary()) {
			text += " / " + answerRange.getSecondary().describeShort(false);
		}
		return text;
	}

	@Override
	public String getName3() {
		return "Skala";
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
