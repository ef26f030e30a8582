/*
 * Forwards every spinner change to PositionPanel.updatePreview, so the preview rectangle follows
 * each edit.
 */
package SourceFile;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PositionChangeListener implements ChangeListener {
	final PositionPanel positionPanel;

	PositionChangeListener(PositionPanel positionPanel) {
		this.positionPanel = positionPanel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		positionPanel.updatePreview();
	}
}
