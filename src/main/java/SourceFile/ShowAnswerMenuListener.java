/*
 * Toolbar button handler that opens an arrange popup for the table's selected question at the
 * button's top-left corner. It passes WizardPage.a4Width and a4Height, and the popup reports back
 * through the given refresh listener.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowAnswerMenuListener implements ActionListener
{
  final RefreshListener refreshListener;
  final IconButton toolbarButton;
  final QuestionPositionPage page;

  ShowAnswerMenuListener(QuestionPositionPage page, RefreshListener refreshListener, IconButton toolbarButton)
  {
    this.page = page;
    this.refreshListener = refreshListener;
    this.toolbarButton = toolbarButton;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    new ArrangePopupMenu(this.page.answerTable.getSelectedItem(), this.refreshListener,
      WizardPage.a4Width, WizardPage.a4Height).show(this.toolbarButton, 0, 0);
  }
}
