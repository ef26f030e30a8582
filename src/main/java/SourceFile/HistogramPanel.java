/*
 * Paints the owning question panel's shared histogram renderer with this panel's data, sized to
 * the panel's current width and height on every repaint.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class HistogramPanel extends JPanel {
	final DataSet model;
	final AbstractQuestionPanel owner;

	HistogramPanel( AbstractQuestionPanel questionPanel, LayoutManager layout, DataSet model ) {
		super( layout );
		this.owner = questionPanel;
		this.model = model;
	}

	@Override
	protected void paintComponent( Graphics g ) {
		this.owner.histogram.paint( (Graphics2D) g, new Dimension( this.getWidth(), this.getHeight() ), model, null, null, null, null, null );
	}
}
