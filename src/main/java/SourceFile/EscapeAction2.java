/*
 * Bound to ESCAPE on the widget, this action ends label editing or, failing that, add/remove mode.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeAction2 extends AbstractAction {

  final ScoringWidget widget;

  EscapeAction2(ScoringWidget widget) {
    this.widget = widget;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    widget.cancelMode();
  }
}
