/*
 * JEditorPane that turns on antialiasing before normal painting and keeps a reference to its
 * QuestionPopupPanel.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;

/**
 * HTML editor pane that paints its text with antialiasing on.
 */
class AntialiasedEditorPane2 extends JEditorPane {
    final QuestionPopupPanel questionPopupPanel;

    AntialiasedEditorPane2(QuestionPopupPanel _questionPopupPanel, String contentType, String text) {
      super(contentType, text);
      questionPopupPanel = _questionPopupPanel;
    }

    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D) g;
      // The hint is set on the graphics that is passed in, before super paints, so all text the
      // pane draws is smoothed.
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      super.paintComponent(g2d);
    }
  }
