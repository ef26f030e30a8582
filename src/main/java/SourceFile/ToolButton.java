/*
 * Builds a JButton from a text or an icon. Only the icon form with compact set shrinks the margin.
 */
package SourceFile;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A small button beside a form field, showing a text or an icon.
 */
public class ToolButton extends JButton {

	public ToolButton(String text) {
		super(text);
	}

	/**
	 * @param compact true to draw the icon with only a narrow margin, as the other small icon
	 *        buttons are drawn
	 */
	public ToolButton(ImageIcon icon, boolean compact) {
		super(icon);
		if (compact) {
			// Two pixels on every side replace the default margin, keeping the button close to the
			// icon's size.
			setMargin(new Insets(2, 2, 2, 2));
		}
	}
}
