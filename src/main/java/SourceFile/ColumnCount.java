package SourceFile;

public enum ColumnCount {
	TWO_COL(Messages.getString("answersheet.colcount.two")),
	ONE_COL(Messages.getString("answersheet.colcount.one"));
	/**
	 * Name of the column count.
	 */
	private String label;
	/**
	 * Create a column count with a given label.
	 */
	ColumnCount(String label) {
		this.label = label;
	}
	/**
	 * Show the label for this count.
	 */
	@Override
	public String toString() {
		// The combo box shows the localised label instead of the constant name.
		return label;
	}
}
