/*
 * On an adjust event from the question table, re-centres the selected question's primary answers
 * on the page ink through layoutAnswers.
 */
package SourceFile;

class AnswerRenderAction extends AdjustListener
{
  final QuestionPositionPage page;

  AnswerRenderAction(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  protected void adjusted() { QuestionListItem item = this.page.answerTable.getSelectedItem();
    this.page.layoutAnswers(item);
  }
}
