/*
 * Canvas that leaves all painting to its ItemView's paintTo and doesn't paint a background of its
 * own first.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class ItemPaintPanel extends JPanel {
    final ItemView owner;

    ItemPaintPanel(ItemView itemView) {
	this.owner = itemView;
    }

    @Override
    protected void paintComponent(Graphics g) {
	owner.paintTo((Graphics2D) g);
    }
}
