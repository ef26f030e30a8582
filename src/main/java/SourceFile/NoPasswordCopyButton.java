/*
 * Copy button that supplies the no-password login URL currently shown in the owning access panel.
 */
package SourceFile;

class NoPasswordCopyButton extends Button {
	final AccessTokenPanel owner;

	NoPasswordCopyButton(AccessTokenPanel accessTokenPanel) {
		super();
		this.owner = accessTokenPanel;
	}

	@Override
	protected String getCopyText() {
		return owner.noPasswordField.getText();
	}
}
