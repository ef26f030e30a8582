/*
 * When the page spinner changes, shows that page in the page view and has the question table
 * select by that page number.
 */
package SourceFile;

class ViewTypeChangeListener implements ValueChangeListener
{
  final QuestionPositionPage page;

  ViewTypeChangeListener(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void valueChanged() {
    int pageNumber = this.page.pageSpinner.getSelectedPage();
    this.page.pageGeometry.setPage(pageNumber);
    this.page.answerTable.selectByPageNumber(pageNumber);
  }
}
