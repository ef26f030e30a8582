/*
 * Read-only first table column that shows, for each row, the text of the category at that index in
 * the dialog's categories list.
 */
package SourceFile;

class CategoryColumn2 extends TableColumn2 {

	final CodePlanTableModel model;

	CategoryColumn2(CodePlanTableModel model) {
		this.model = model;
	}

	@Override
	public String getName3() {
		return "Kategorie";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getCategoryName(int row) {
		return model.dialog.categories.get(row).getText();
	}

	@Override
	public Object getValue(int row) {
		return getCategoryName(row);
	}

}
