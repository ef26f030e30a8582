/*
 * A Swing label that asks the shared factory to switch on antialiasing before the normal label
 * painting runs.
 */
package SourceFile;

import java.awt.Graphics;

import javax.swing.JLabel;

class AntialiasedLabel extends JLabel {
	final WidgetFactory factory;

	AntialiasedLabel(final WidgetFactory outer) {
		this.factory = outer;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		this.factory.enableAntialiasing(g);
		super.paintComponent(g);
	}
}
