package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Reveals the opt-out checkbox from the heading.
 */
class ExamResetMouseListener
  extends MouseAdapter
{
  final JLabel label;
  final ExamResetDialog dialog;
  
  ExamResetMouseListener(ExamResetDialog dialog, JLabel label)
  {
    this.dialog = dialog;
    this.label = label;
  }
  
  // A shift triple-click on the heading reveals the hidden opt-out box while a card is shown.
  public void mouseClicked(MouseEvent e)
  {
    // While the blank label is showing, no card is active and the click is ignored.
    if (this.label.isVisible()) {
      return;
    }
    if ((e.isShiftDown()) && (e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 3)) {
      this.dialog.dontAskCheckBox.setVisible(true);
    }
  }
}
