/*
 * A plain JButton built from its text; the shortcut is only named in that text, and no key is
 * bound here.
 */
package SourceFile;

import javax.swing.JButton;

/**
 * A button of the categorizing panel of free text answers that also has a keyboard shortcut,
 * named in its text (e.g. "eintragen (Strg-Enter)").
 */
public class ShortcutButton extends JButton {

	public ShortcutButton(String text) {
		super(text);
	}
}
