/*
 * When the question table finishes, this shows the answer editor's current answer on the page view
 * and repaints.
 */
package SourceFile;

class AnswerRefreshAdapter
  implements FinishedListener
{
  final QuestionPositionPage page;

  AnswerRefreshAdapter(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void finished() {
    this.page.updateSelectedElement();
  }
}
