/*
 * Records where the mouse was last pressed, in the listened component's coordinates, so that an
 * explanation dialog can later be placed near that point.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressPointTracker extends MouseAdapter {
    final QuestionPopupPanel questionPopupPanel;

    PressPointTracker(QuestionPopupPanel _questionPopupPanel) {
      questionPopupPanel = _questionPopupPanel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      questionPopupPanel.pressPoint = e.getPoint();
    }
  }
