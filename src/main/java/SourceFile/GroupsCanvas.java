/*
 * Panel that hands all its painting to its GroupsQuestionPanel's paintTo.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class GroupsCanvas extends JPanel {
	final GroupsQuestionPanel owner;

	GroupsCanvas( GroupsQuestionPanel groupsQuestionPanel ) {
		this.owner = groupsQuestionPanel;
	}

	@Override
	protected void paintComponent( Graphics g ) {
		this.owner.paintTo( (Graphics2D) g );
	}
}
