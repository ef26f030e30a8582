/*
 * Button handler that ticks the highlighted rows that are pending, then repaints the panel so the
 * boxes update.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectSelectedListener2 implements ActionListener {
  final ExamParamsSelectionPanel panel;

  SelectSelectedListener2(ExamParamsSelectionPanel examParamsSelectionPanel) {
    panel = examParamsSelectionPanel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    panel.selectSelected();
    panel.repaint();
  }
}
