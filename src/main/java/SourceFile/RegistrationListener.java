/*
 * Shows a registration-success dialog over the main frame when an action finishes, but only if the
 * dialog's key field holds text that is non-empty after trimming; otherwise it does nothing.
 */
package SourceFile;

class RegistrationListener implements ActionFinishedListener {
	
	final LicenceDialog dialog;

	RegistrationListener(final LicenceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionFinished() {
		if (!dialog.keyArea.getText().trim().isEmpty()) {
			SwingHelpers.showFrameDialog(
					Messages.getString("licdia.wt.registration.successful", new Object[0]), //$NON-NLS-1$
					Messages.getString("licdia.in.registration.successful", new Object[0]), //$NON-NLS-1$
					true, AppFrame.getFrame());
		}
	}
}
