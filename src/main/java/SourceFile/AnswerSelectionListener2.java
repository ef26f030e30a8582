/*
 * Reacts to a selection change in the question table. It turns the page view to the question's
 * page, loads the question's answers into the answer editor, highlights the question and scrolls
 * it into sight. With no selection, it clears the editor and the highlight.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AnswerSelectionListener2
  implements ListSelectionListener
{
  final QuestionPositionPage page;

  AnswerSelectionListener2(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void valueChanged(ListSelectionEvent evt) {
    this.page.answerListController.createUpperModel();
    
    QuestionListItem item = this.page.answerTable.createLeftModel();
    if (item != null)
    {
      int position = item.getPosition();
      // Spinner and view are moved only when the question lies on a page other than the shown one.
      if (position != this.page.pageSpinner.getSelectedPage())
      {
        this.page.pageSpinner.setCurrentPage(position);
        this.page.pageGeometry.setPage(position);
      }
      this.page.answerListController.setAnswers(item.getAllElements());
      this.page.pageGeometry.setSelectedQuestion(item);
      this.page.scrollToSelection();
    } else {
      this.page.answerListController.clearSelection();
      this.page.pageGeometry.setSelectedQuestion((QuestionListItem)null);
    }
  }
}
