/*
 * Copy button that supplies the fixed-password login URL currently shown in the owning access
 * panel.
 */
package SourceFile;

class FixedPasswordCopyButton extends Button {
	final AccessTokenPanel owner;

	FixedPasswordCopyButton(AccessTokenPanel accessTokenPanel) {
		super();
		this.owner = accessTokenPanel;
	}

	@Override
	protected String getCopyText() {
		return owner.fixedPasswordField.getText();
	}
}
