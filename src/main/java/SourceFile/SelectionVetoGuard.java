/*
 * Vetoes a selection change while the editor reports an error, and shows that error after
 * disabling every toolbar item. With selection handling off, it lets every change through
 * unchecked.
 */
package SourceFile;

class SelectionVetoGuard implements VetoListener {
	final PaperSettingListController owner;

	SelectionVetoGuard(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public boolean hasVeto() {
		if (!owner.selectionEnabled) {
			return false;
		}
		String error = owner.host.getErrorMessage();
		owner.vetoed = error != null;
		if (owner.vetoed) {
			owner.updateItems(false);
			GuiFactory.showErrorDialog(error);
		}
		owner.updateItems(!owner.vetoed);
		return owner.vetoed;
	}
}
