/*
 * A label created with its text that asks the shared factory to switch on antialiasing before
 * normal label painting.
 */
package SourceFile;

import java.awt.Graphics;

import javax.swing.JLabel;

class UnderlinedLabel extends JLabel {
	final WidgetFactory factory;

	UnderlinedLabel(final WidgetFactory outer, final String text) {
		super(text);
		this.factory = outer;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		this.factory.enableAntialiasing(g);
		super.paintComponent(g);
	}
}
