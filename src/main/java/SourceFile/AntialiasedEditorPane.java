/*
 * An editor pane built from a content type and initial text that switches on shape antialiasing
 * before Swing paints its content.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;

class AntialiasedEditorPane extends JEditorPane {
	final PopupDialog owner;

	AntialiasedEditorPane(final PopupDialog owner, final String type, final String text) {
		super(type, text);
		this.owner = owner;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		final Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The hint is set on the same graphics object handed to the superclass, so the text
		// painting uses it.
		super.paintComponent(g2d);
	}
}
