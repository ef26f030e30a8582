/*
 * Canvas that paints its usual background first and then hands the Graphics2D to the owning
 * CorrelationPanel's paintTo.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class CorrelationOverlayPanel extends JPanel {
    final CorrelationPanel owner;

    CorrelationOverlayPanel(CorrelationPanel correlationPanel) {
	this.owner = correlationPanel;
    }

    @Override
    protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	
	owner.paintTo((Graphics2D) g);
    }
}
