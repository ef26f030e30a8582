/*
 * Button handler that puts a PositionPanel's fields back to their defaults and redraws its
 * preview.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetAction implements ActionListener {
	final PositionPanel positionPanel;

	ResetAction(PositionPanel positionPanel) {
		this.positionPanel = positionPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		positionPanel.resetValues();
	}
}
