/*
 * Table column showing each feature's category, which is the part of the setting name before its
 * first colon.
 */
package SourceFile;

class CategoryColumn4 extends TableColumn2<String> {
	final FeatureTableModel model;

	CategoryColumn4(FeatureTableModel model) {
		this.model = model;
	}

	public String getCategory(int row) {
		String category= model.getField(row).getName();
		// Example: "Auswertung: Export" yields "Auswertung", while a name without any colon is
		// shown whole.
		int n = category.indexOf(':');
		if (n != -1) {
			category = category.substring(0, n);
		}
		return category;
	}

	@Override
	public String getName3() {
		return "Kategorie";
	}

	@Override
	protected int getScreenWidth() {
		return super.getDefaultWidth() * 2;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public String getValue(int row) {
		return getCategory(row);
	}

}
