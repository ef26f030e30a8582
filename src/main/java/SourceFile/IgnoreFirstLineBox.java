/*
 * A checkbox for skipping the first line whose save stores its state under the owner's qualified
 * preference key.
 */
package SourceFile;

class IgnoreFirstLineBox extends ListenedCheckBox {

	/**
	 * Colum assign panel
	 */
	final ColumnAssignPanel<?, ?, ?> owner;


	IgnoreFirstLineBox(ColumnAssignPanel<?, ?, ?> owner) {
		super(Messages.getString("importfile.cb.ignorefirstline"), null);
		this.owner = owner;
	}


	public void save() {
		Config.put(owner.prefixedKey("user.ign1.csvline"), isSelected());
	}
}
