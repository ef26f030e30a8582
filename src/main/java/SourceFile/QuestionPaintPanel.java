/*
 * Chart canvas for a QuestionPanel3. After the usual background paint, it lets the owner adjust
 * its renderer through setRenderer and then draws the owner's data at the content size.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class QuestionPaintPanel extends JPanel {

    final QuestionPanel3 owner;

    QuestionPaintPanel(QuestionPanel3 questionPanel3) {
	this.owner = questionPanel3;
	
    }

    @Override
    protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	
	owner.setRenderer(owner.renderer);
	owner.renderer.paint((Graphics2D) g, owner.getContentSize(), owner.data, null, null, null, null, null);
    }
}
