/*
 * When the dialog's worker finishes, shows the worker's result in the key field and then submits
 * that same result.
 */
package SourceFile;

class OwnerStatusListener implements ActionFinishedListener {
	final LicenceDialog owner;

	OwnerStatusListener(LicenceDialog d) {
		owner = d;
	}

	@Override
	public void actionFinished() {
		owner.keyArea.setText(owner.worker.getResult2());
		owner.submitKey(owner.worker.getResult2());
	}
}
