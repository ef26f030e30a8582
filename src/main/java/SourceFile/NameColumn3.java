/*
 * Table column showing a feature's name without its category prefix; its isVisible reports false.
 */
package SourceFile;

class NameColumn3 extends TableColumn2<String> {
	final FeatureTableModel model;

	NameColumn3(FeatureTableModel model) {
		this.model = model;
	}

	public String getDisplayName(int row) {
		String fullname= model.getField(row).getName();
		// The prefix is cut only at a colon followed by a space, and both characters are dropped.
		// "Auswertung: Export" shows "Export", while "Auswertung:Export" stays whole.
		int n = fullname.indexOf(": ");
		if (n != -1) {
			fullname = fullname.substring(n + 2);
		}
		return fullname;
	}

	@Override
	public String getName3() {
		return "Name";
	}

	@Override
	protected int getScreenWidth() {
		return getDefaultWidth() * 2;
	}

	@Override
	protected int getDefaultWidth() {
		return 300;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public String getValue(int row) {
		return getDisplayName(row);
	}

}
