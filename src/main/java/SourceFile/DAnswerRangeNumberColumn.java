/*
 * Read-only column that shows a one-based row number as text, so row 0 shows "1".
 */
package SourceFile;

public class DAnswerRangeNumberColumn extends TableColumn2 {

	protected DAnswerRangeNumberColumn() {
		super();
	}

	public String numberAt(int rowIndex) {
		return "" + (rowIndex + 1);
	}

	@Override
	public String getName3() {
		return "Nr.";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int rowIndex) {
		return numberAt(rowIndex);
	}
}
