/*
 * Table column that shows whether each feature's yes/no setting is on. It reads the row's field
 * from the feature table model, and its isVisible reports false.
 */
package SourceFile;

class ActivatedColumn extends TableColumn2<String> {
	final FeatureTableModel model;

	ActivatedColumn(FeatureTableModel model) {
		this.model = model;
	}

	public String getActivatedText(final int row) {
		// The row's field is cast to a yes/no setting and read against the global settings owner.
		// An active feature shows "aktiv" and an inactive one shows an empty cell.
		return ((YesNoSetting2) model.getField(row)).getBoolean((TextStore) FeatureOptions.getSettingsOwner()) ? "aktiv" : "";
	}

	@Override
	public String getName3() {
		return "Aktiviert";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	protected int getScreenWidth() {
		return getDefaultWidth() * 2;
	}

	@Override
	protected int getDefaultWidth() {
		return 35;
	}

	@Override
	public String getValue(final int row) {
		return getActivatedText(row);
	}

}
