/*
 * Undoes the setup from showExplanation when the explanation dialog closes. It hides the glass
 * pane, removes the click closer from it, and removes itself from the dialog, so listeners from
 * earlier showings do not pile up.
 */
package SourceFile;

import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PopupWindowCloser extends WindowAdapter {
    final QuestionPopupPanel questionPopupPanel;
    final MouseListener clickCloser;

    PopupWindowCloser(QuestionPopupPanel _questionPopupPanel, MouseListener _clickCloser) {
      questionPopupPanel = _questionPopupPanel;
      clickCloser = _clickCloser;
    }

    @Override
    public void windowClosing(WindowEvent e) {
      questionPopupPanel.mainWindow.getGlassPane().setVisible(false);
      questionPopupPanel.mainWindow.getGlassPane().removeMouseListener(clickCloser);
      questionPopupPanel.explanationDialog.removeWindowListener(this);
    }
  }
