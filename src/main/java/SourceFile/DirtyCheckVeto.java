/*
 * Vetoes a tree selection change while the host reports an edit error, disabling the host, showing
 * the error, and recording the veto in vetoing.
 */
package SourceFile;

class DirtyCheckVeto implements VetoListener {

	final BaseTree owner;

	DirtyCheckVeto(BaseTree owner) {
		this.owner = owner;
	}

	/* If veto, show the error message */
	@Override
	public boolean hasVeto() {
		String editError = owner.host.getEditedValue();
		owner.vetoing = editError != null;

		owner.host.setEnabledState(!owner.vetoing);

		if (owner.vetoing) {
			GuiFactory.showErrorDialog(editError);
		}

		return owner.vetoing;
	}
}
