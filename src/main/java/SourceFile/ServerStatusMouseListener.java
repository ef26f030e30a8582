/*
 * Hover feedback for the owner's list button. Entering shows the border only while the button is
 * enabled, and leaving always hides it, so a disabled button never gets a border on hover.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Paints the border of the server status list button while the pointer is over it.
 */
class ServerStatusMouseListener extends MouseAdapter {

	final ServerStatus owner;

	ServerStatusMouseListener(ServerStatus owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		owner.listButton.setBorderPainted(owner.listButton.isEnabled());
	}

	@Override
	public void mouseExited(MouseEvent event) {
		owner.listButton.setBorderPainted(false);
	}
}
