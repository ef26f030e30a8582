/*
 * Text column showing each question formatted by a canonical formatter that the column creates
 * once and reuses for all rows.
 */
package SourceFile;

class QuestionTextColumn extends TableColumn2 {
	private final SummaryFormatter formatter;
	final ChooseQuestionTableModel owner;

	QuestionTextColumn(ChooseQuestionTableModel owner) {
		formatter = new CanonicalFormatter("<kein Fragetext>");
		this.owner = owner;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getQuestionText(int row) {
		return formatter.format(owner.getQuestionAt(row));
	}

	@Override
	public String getName3() {
		return "Frage";
	}

	@Override
	public Object getValue(int row) {
		return getQuestionText(row);
	}
}
