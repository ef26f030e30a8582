/*
 * Closes the owning popup on a mouse click, unless another listener has already consumed that
 * click.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickDismissListener extends MouseAdapter {
	final PopupDialog owner;

	ClickDismissListener(final PopupDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void mouseClicked(final MouseEvent event) {
		if (!event.isConsumed()) {
			this.owner.close();
		}
	}
}
