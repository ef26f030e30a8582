/*
 * JButton with the usual constructors, one more that also sets the component name, and a single
 * replaceable handler kept in a field.
 */
package SourceFile;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Push button of the dialogs and panels. Besides the ordinary action listeners it has one handler,
 * set with setHandler, that a later call replaces.
 */
public class ActionButton extends JButton {

	private ActionListener handler;

	public ActionButton() {
		super();
	}

	public ActionButton(String text) {
		super(text);
	}

	public ActionButton(String text, Icon icon) {
		super(text, icon);
	}

	public ActionButton(Icon icon) {
		super(icon);
	}

	/**
	 * The id becomes the component name, so the button can be found by it.
	 */
	public ActionButton(String id, String text) {
		super(text);
		setName(id);
	}

	/**
	 * Runs the handler on click instead of the one set before; null leaves the button without one.
	 */
	public void setHandler(ActionListener handler) {
		// The previous handler is removed first, so two calls never leave both running; listeners
		// added with addActionListener directly are not affected.
		if (this.handler != null) {
			removeActionListener(this.handler);
		}
		this.handler = handler;
		if (handler != null) {
			addActionListener(handler);
		}
	}
}
