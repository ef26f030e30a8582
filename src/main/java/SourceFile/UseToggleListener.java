/*
 * Handles a PositionPanel's use checkbox: checking it enables the fields and reloads the stored
 * values or defaults, while unchecking only disables them and keeps their values.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UseToggleListener implements ActionListener {
	final PositionPanel positionPanel;

	UseToggleListener(PositionPanel positionPanel) {
		this.positionPanel = positionPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean selected = positionPanel.useCheckBox.isSelected();
		positionPanel.setEditable(selected);
		if (selected) {
			positionPanel.loadSettings();
		}
	}
}
