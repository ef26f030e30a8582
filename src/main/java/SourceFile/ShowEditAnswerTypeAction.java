/*
 * Action handed to the answer editor that switches the page to the answer-type view in edit mode;
 * its progress dialog level is NONE.
 */
package SourceFile;

class ShowEditAnswerTypeAction extends ActionTask
{
  final QuestionPositionPage page;

  ShowEditAnswerTypeAction(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void execute() {
    this.page.showEditAnswerType();
  }

  @Override
  public String getName() {
    return "Sicht auf Antwortfeld-Typ-Sicht umstellen";
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.NONE;
  }
}
