/*
 * Read-only text column that shows each answer of the weights table without markup, taking the
 * label from the owning model by row.
 */
package SourceFile;

class AnswerColumn2 extends TableColumn2 {
	final AnswerWeightsTableModel owner;

	AnswerColumn2(AnswerWeightsTableModel owner) {
		this.owner = owner;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 80;
	}

	public String getValue15(int row) {
		return owner.getAnswerLabel(row);
	}

	@Override
	public String getName3() {
		return "Antwort";
	}

	@Override
	public Object getValue(int row) {
		return getValue15(row);
	}
}
