/*
 * Button listener that forwards every action event to its StatementDetailPanel's runAction,
 * ignoring the event's content.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContextActionListener implements ActionListener {
    final StatementDetailPanel panel;

    ContextActionListener(StatementDetailPanel detailPanel) {
	this.panel = detailPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	panel.runAction();
    }
}
