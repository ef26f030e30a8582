/*
 * When the answer editor reports a change, re-centres the answer returned by createLeftModel on
 * the ink of the rendered page, then refits the selected question's bounds and repaints.
 */
package SourceFile;

import java.awt.image.BufferedImage;

class AnswerCaptureAction extends AnswerEditorListener
{
  final QuestionPositionPage page;

  AnswerCaptureAction(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  protected void onChange() {
    QuestionListItem item = this.page.answerTable.getSelectedItem();
    BufferedImage image = this.page.pageGeometry.createImage2();
    this.page.centerElement(this.page.answerListController.createLeftModel(), image);
    item.recomputeBounds();
    this.page.pageGeometry.repaint();
  }
}
