/*
 * Non-resizable text column that shows, for each row of the question chooser, the string form of
 * the form the row's question belongs to.
 */
package SourceFile;

class CatalogueColumn extends TableColumn2 {
	final ChooseQuestionTableModel owner;

	CatalogueColumn(ChooseQuestionTableModel owner) {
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

	public String getCatalogue(int row) {
		return owner.getQuestionAt(row).getForm().toString();
	}

	@Override
	public String getName3() {
		return "Katalog";
	}

	@Override
	public Object getValue(int row) {
		return getCatalogue(row);
	}
}
