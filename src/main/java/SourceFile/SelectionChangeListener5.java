/*
 * Selection listener on the answer editor: each change makes the page view highlight the editor's
 * current answer and repaint, through updateSelectedElement.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener5 implements ListSelectionListener
{
  final QuestionPositionPage page;

  SelectionChangeListener5(QuestionPositionPage page)
  {
    super();
    this.page = page;
  }

  @Override
  public void valueChanged(ListSelectionEvent evt) {
    this.page.updateSelectedElement();
  }
}
