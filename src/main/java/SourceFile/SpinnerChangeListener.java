/*
 * Forwards spinner changes to its PseudonymQrPanel, except those fired while the panel is
 * rewriting both spinners itself.
 */
package SourceFile;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener {

	final PseudonymQrPanel owner;

	SpinnerChangeListener(PseudonymQrPanel owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		JSpinner source = (JSpinner) event.getSource();
		if (! owner.updating) {
			owner.onSpinnerChanged(source);
		}
	}
}
