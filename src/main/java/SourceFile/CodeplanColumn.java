/*
 * Non-resizable text column showing, for each question row, the value the question returns from
 * getCodeplanOrDefault.
 */
package SourceFile;

class CodeplanColumn extends TableColumn2 {
	final ChooseQuestionTableModel owner;

	CodeplanColumn(ChooseQuestionTableModel owner) {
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

	public String getCodeplan(int row) {
		return owner.getQuestionAt(row).getCodeplanOrDefault();
	}

	@Override
	public String getName3() {
		return "Codeplan";
	}

	@Override
	public Object getValue(int row) {
		return getCodeplan(row);
	}
}
