/*
 * Button handler that ticks every visible pending row through the panel, then repaints it so the
 * check boxes show the new state.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllListener5 implements ActionListener {
  final ExamParamsSelectionPanel panel;

  SelectAllListener5(ExamParamsSelectionPanel examParamsSelectionPanel) {
    panel = examParamsSelectionPanel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    panel.selectAll();
    panel.repaint();
  }
}
