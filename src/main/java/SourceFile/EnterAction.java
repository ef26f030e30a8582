/*
 * Bound to ENTER in the widget's edit field, this action commits the pending grade-label edit.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnterAction extends AbstractAction {

  final ScoringWidget widget;

  EnterAction(ScoringWidget widget) {
    this.widget = widget;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    widget.commitEdit();
  }
}
