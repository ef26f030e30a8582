/*
 * Non-resizable text column showing the string form of each row question's type, read through the
 * owner's getQuestionAt.
 */
package SourceFile;

class QuestionTypeColumn2 extends TableColumn2 {
	final ChooseQuestionTableModel owner;

	QuestionTypeColumn2(ChooseQuestionTableModel owner) {
		this.owner = owner;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	public String getQuestionType(int row) {
		return owner.getQuestionAt(row).getType().toString();
	}

	@Override
	public String getName3() {
		return "Typ";
	}

	@Override
	public Object getValue(int row) {
		return getQuestionType(row);
	}
}
