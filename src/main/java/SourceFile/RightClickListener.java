/*
 * Opens the list's context menu on a right click (button 3) unless the editor has vetoed. A click
 * on an unselected row first selects that row, while a click inside the selection keeps it.
 */
package SourceFile;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickListener extends MouseAdapter {
	final PaperSettingListController owner;

	RightClickListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		if (owner.vetoed) {
			return;
		}

		if (e.getButton() == MouseEvent.BUTTON3) {
			if (!owner.isRowSelectedAt(e)) {
				owner.selectRowAt(e);
			}
			owner.showContextMenu(new Point(e.getX(), e.getY()));
		}
	}
}
