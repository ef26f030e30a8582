/*
 * Button handler that unticks every visible row through the panel, then repaints it so the check
 * boxes show the change.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnselectAllListener implements ActionListener {
  final ExamParamsSelectionPanel panel;

  UnselectAllListener(ExamParamsSelectionPanel examParamsSelectionPanel) {
    panel = examParamsSelectionPanel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    panel.unselectAll();
    panel.repaint();
  }
}
