/*
 * Swing action that turns one fixed keystroke into a move or a resize on the question-position
 * page. The canvas mode chooses between two branches. In the default mode, arrow keys shift the
 * answer or question part by fractional or whole offsets. In any other mode, the keys move or
 * resize the canvas selection rectangle in integer steps. Modifiers are told apart by comparing
 * the KeyStroke.toString() text, which lists shift before ctrl.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class KeyMoveAction extends AbstractAction {

	/**
	 * Fixed at construction; the pressed key is never read from the event, so each instance always
	 * acts the same way.
	 */
	private final KeyStroke ks;
	final KeyBindingInstaller binding;

	/**
	 * Konstruktor.
	 */
	public KeyMoveAction(final KeyBindingInstaller keyBindingInstaller, final KeyStroke ks) {
		super();
		this.binding = keyBindingInstaller;
		this.ks = ks;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent evt) {

		if (binding.canvas.getMode() == AnswerTypeMode.DEFAULT ) {

			// KeyStrokes, which move the answer or the question part
			switch (ks.getKeyCode()) {
			case KeyEvent.VK_DOWN:
				// Example: Ctrl+Shift+Down gives "shift ctrl pressed DOWN" and moves the question
				// by 1. A plain Down, or a modifier mix not listed here such as Alt, falls to the
				// last branch and moves the answer by 0.01.
				if (ks.toString().equals("shift pressed DOWN")) {
					binding.positionPage.translateAnswer(new DoubleRectangle(0, 1, 0, 0));
				} else if (ks.toString().equals("ctrl pressed DOWN")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(0, 0.01, 0, 0));
				} else if (ks.toString().equals("shift ctrl pressed DOWN")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(0, 1, 0, 0));
				} else {
					binding.positionPage.translateAnswer(new DoubleRectangle(0, 0.01, 0, 0));
				}
				break;

			case KeyEvent.VK_UP:
				if (ks.toString().equals("shift pressed UP")) {
					binding.positionPage.translateAnswer(new DoubleRectangle(0, -1, 0, 0));
				} else if (ks.toString().equals("ctrl pressed UP")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(0, -0.01, 0, 0));
				} else if (ks.toString().equals("shift ctrl pressed UP")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(0, -1, 0, 0));
				} else {
					binding.positionPage.translateAnswer(new DoubleRectangle(0, -0.01, 0, 0));
				}
				break;

			case KeyEvent.VK_LEFT:
				if (ks.toString().equals("shift pressed LEFT")) {
					binding.positionPage.translateAnswer(new DoubleRectangle(-1, 0, 0, 0));
				} else if (ks.toString().equals("ctrl pressed LEFT")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(-0.01, 0, 0, 0));
				} else if (ks.toString().equals("shift ctrl pressed LEFT")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(-1, 0, 0, 0));
				} else {
					binding.positionPage.translateAnswer(new DoubleRectangle(-0.01, 0, 0, 0));
				}
				break;

			case KeyEvent.VK_RIGHT:
				if (ks.toString().equals("shift pressed RIGHT")) {
					binding.positionPage.translateAnswer(new DoubleRectangle(1, 0, 0, 0));
				} else if (ks.toString().equals("ctrl pressed RIGHT")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(0.01, 0, 0, 0));
				} else if (ks.toString().equals("shift ctrl pressed RIGHT")) {
					binding.positionPage.translateQuestion(new DoubleRectangle(1, 0, 0, 0));
				} else {
					binding.positionPage.translateAnswer(new DoubleRectangle(+0.01, 0, 0, 0));
				}
				break;

			// Resize strokes land here, so grow and shrink have no effect in the default mode.
			default:
				break;
			}

		} else {

			// Movement in edit mode
			
			final Rectangle oldBounds = binding.canvas.getSelection();
			
			// Below, only the shift string is checked, so Ctrl and Ctrl+Shift arrows also move by
			// 1. Example: a selection (10,20,30,40) with Shift+Left becomes (-5,20,30,40).
			final int x = oldBounds.x;
			final int y = oldBounds.y;
			final int width = oldBounds.width;
			final int height = oldBounds.height;

			switch (ks.getKeyCode()) {
			case KeyEvent.VK_DOWN:
				if (ks.toString().equals("shift pressed DOWN")) {
					binding.positionPage.updateBounds(new Rectangle(x, y + 15, width, height));
				} else {
					binding.positionPage.updateBounds(new Rectangle(x, y + 1, width, height));
				}
				break;

			case KeyEvent.VK_UP:
				if (ks.toString().equals("shift pressed UP")) {
					binding.positionPage.updateBounds(new Rectangle(x, y - 15, width, height));
				} else {
					binding.positionPage.updateBounds(new Rectangle(x, y - 1, width, height));
				}
				break;

			case KeyEvent.VK_LEFT:
				if (ks.toString().equals("shift pressed LEFT")) {
					binding.positionPage.updateBounds(new Rectangle(x - 15, y, width, height));
				} else {
					binding.positionPage.updateBounds(new Rectangle(x - 1, y, width, height));
				}
				break;

			case KeyEvent.VK_RIGHT:
				if (ks.toString().equals("shift pressed RIGHT")) {
					binding.positionPage.updateBounds(new Rectangle(x + 15, y, width, height));
				} else {
					binding.positionPage.updateBounds(new Rectangle(x + 1, y, width, height));
				}
				break;

			// Shrinks by one unit on each side and keeps the centre: (10,10,20,20) becomes
			// (11,11,18,18). Nothing here bounds the width or height, so repeated shrinking keeps
			// subtracting 2.
			case KeyEvent.VK_MINUS:
				binding.positionPage.updateBounds(new Rectangle(x + 1, y + 1, width - 2, height - 2));
				break;

			case KeyEvent.VK_PLUS:
				binding.positionPage.updateBounds(new Rectangle(x - 1, y - 1, width + 2, height + 2));
				break;

			default:
				break;
			}
		}

	}
}
