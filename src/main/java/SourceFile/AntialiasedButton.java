/*
 * A Swing button that asks the shared factory to switch on antialiasing before the normal button
 * painting runs.
 */
package SourceFile;

import java.awt.Graphics;

import javax.swing.JButton;

class AntialiasedButton extends JButton {
	final WidgetFactory factory;

	AntialiasedButton(final WidgetFactory outer) {
		this.factory = outer;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		this.factory.enableAntialiasing(g);
		super.paintComponent(g);
	}
}
