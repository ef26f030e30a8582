/*
 * After each click on a button with rollover enabled, dispatches a synthetic mouse-exited event to
 * that button so its rollover highlight is cleared.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class RolloverActionListener implements ActionListener {
	final JButton button;

	RolloverActionListener(final WidgetFactory outer, final JButton button) {
		super();
		// Only the button is stored; the factory argument is not kept.
		this.button = button;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		if (this.button.isRolloverEnabled()) {
			// 505 is MOUSE_EXITED: resets the rollover highlight after a click
			this.button.dispatchEvent(new MouseEvent(this.button, MouseEvent.MOUSE_EXITED, event.getWhen(), 0, 0, 0, 0, false));
		}
	}
}
