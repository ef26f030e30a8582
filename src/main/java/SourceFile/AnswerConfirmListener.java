/*
 * Runs when the answer editor finishes a change: it refits the selected question's bounds, reflows
 * it in the question table and highlights it on the page view. If the editor was applying, it
 * clears that state, rescales the question from the editor's previous rectangle to the answer's
 * new bounds and resyncs the editor models.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

class AnswerConfirmListener implements FinishedListener
{
  final QuestionPositionPage page;

  AnswerConfirmListener(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void finished() {
    QuestionListItem item = this.page.answerTable.getSelectedItem();
    item.recomputeBounds();
    this.page.answerTable.reflowQuestion(item);
    this.page.pageGeometry.setSelectedQuestion(item);
    
    if (this.page.answerListController.isApplying()) {
      this.page.answerListController.setApplying(false);
      DoubleRectangle rectangle = this.page.answerListController.getPreviousRectangle();
      DoubleRectangle rectangle2 = this.page.answerListController.createLeftModel().getBounds();
      
      // A special answer stops here, with no rescale and no model resync.
      if (this.page.answerListController.createLeftModel().isSpecial()) return;
      this.page.answerTable.rescaleSelected(rectangle, rectangle2);
      this.page.answerListController.syncModels();
    }
  }
}
