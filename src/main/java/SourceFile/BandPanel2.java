package SourceFile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel der Startansicht, das einen farbigen Streifen über die mittleren 40 % seiner Höhe malt.
 */
class BandPanel2 extends JPanel
{

	final Color backgroundColor;

	final StartPage owner;

	BandPanel2(StartPage owner, LayoutManager layout, Color background)
	{
		super(layout);
		this.owner = owner;
		backgroundColor = background;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int h = getHeight();
		// The stripe covers the middle 40% of the height. For example, h=100 gives offset 30 and a
		// stripe from 30 to 70.
		int offset = (int)Math.round(h * 0.3);
		g.setColor(backgroundColor);
		g.fillRect(0, offset, getWidth(), h - 2 * offset);
	}
}
