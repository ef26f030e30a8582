/*
 * Closes the popup panel's explanation dialog on any click it receives, and consumes the event so
 * nothing else handles it.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupClickCloser extends MouseAdapter {
    final QuestionPopupPanel questionPopupPanel;

    PopupClickCloser(QuestionPopupPanel _questionPopupPanel) {
      questionPopupPanel = _questionPopupPanel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      questionPopupPanel.explanationDialog.close();
      e.consume();
    }
  }
