/*
 * Action handed to the answer editor that switches the page to the answer-type view in new-type
 * mode; its progress dialog level is NONE.
 */
package SourceFile;

class ShowNewAnswerTypeAction extends ActionTask
{
  final QuestionPositionPage page;

  ShowNewAnswerTypeAction(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void execute() {
    this.page.showNewAnswerType();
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
