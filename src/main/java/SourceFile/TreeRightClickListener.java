/*
 * On a right-button click, unless a selection veto is active, selects the row under the pointer if
 * it is not selected, keeping any multiple selection, then opens the context menu.
 */
package SourceFile;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreeRightClickListener extends MouseAdapter {

	final BaseTree owner;

	TreeRightClickListener(BaseTree owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (owner.vetoing)
			return;

		if (e.getButton() == MouseEvent.BUTTON3) {
			if (!owner.isRowSelectedAt(e)) {
				owner.selectRowAt(e);
			}

			owner.showContextMenu(new Point(e.getX(), e.getY()));
		}
	}

}
