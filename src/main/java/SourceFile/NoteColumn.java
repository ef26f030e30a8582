/*
 * Editable table column holding a free-text note per feature, read from and written to the feature
 * options under the row's setting key.
 */
package SourceFile;

class NoteColumn extends TableColumn2<String> {
	final FeatureTableModel model;

	NoteColumn(FeatureTableModel model) {
		this.model = model;
	}

	public String getNote(final int row) {
		return FeatureOptions.getInstance().getNote(model.getField(row).getKey());
	}

	@Override
	public String getName3() {
		return "Notiz";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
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
	public boolean isEditable() {
		return true;
	}

	protected void setNote(String note, final int row) {
		FeatureOptions.getInstance().setNote(model.getField(row).getKey(), note);
	}

	/**
	 * A table edit arrives as an Object, is cast to String and is saved immediately through
	 * setNote.
	 */
	@Override
	protected void setValueAt(Object note, final int row) {
		setNote((String) note, row);
	}

	@Override
	public String getValue(final int row) {
		return getNote(row);
	}

}
