/*
 * A panel that hands all of its painting to the significance panel, which draws its chart onto the
 * Graphics2D passed in.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class ChartPaintPanel extends JPanel {
    final SignificancePanel significancePanel;

    ChartPaintPanel(SignificancePanel _significancePanel) {
      significancePanel = _significancePanel;
    }

    @Override
    protected void paintComponent(Graphics g) {
      significancePanel.paintTo((Graphics2D) g);
    }
  }
