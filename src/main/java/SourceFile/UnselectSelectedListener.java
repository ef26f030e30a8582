/*
 * Button handler that unticks the highlighted rows through the panel, then repaints it so the
 * check boxes show the change.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnselectSelectedListener implements ActionListener {
  final ExamParamsSelectionPanel panel;

  UnselectSelectedListener(ExamParamsSelectionPanel examParamsSelectionPanel) {
    panel = examParamsSelectionPanel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    panel.unselectSelected();
    panel.repaint();
  }
}
