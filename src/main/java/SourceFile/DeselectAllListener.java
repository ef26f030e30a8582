/*
 * Click handler that sets the referee flag to false for every course currently in the view's table
 * model, then refreshes the table.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllListener implements ActionListener {
	final GroupAssignmentView owner;

	DeselectAllListener(final GroupAssignmentView owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.tableModel.deselectAll();
	}
}
