/*
 * Refresh callback for the arrange menu: it repaints the page view, refreshes the question table,
 * then resyncs the answer editor's models.
 */
package SourceFile;

class AnswerRefreshListener2 implements RefreshListener
{
  final QuestionPositionPage page;

  AnswerRefreshListener2(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void refresh() {
    this.page.pageGeometry.repaint();
    this.page.answerTable.refresh();
    this.page.answerListController.syncModels();
  }
}
