/*
 * Action that leaves the answer-type view and applies what that view collected. Callers first set
 * an optional pair of match and replacement types, a pixel selection and a saved rectangle.
 * execute returns to the default view and rescales the selected question from the saved rectangle
 * to the selection in units. It then either propagates the answer type, when no types were set and
 * auto-position is on, or switches each primary answer of the match type to the replacement type.
 * A successful run clears the type pair but keeps the bounds and the saved rectangle.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Rectangle;

public class ResetDefaultViewAction extends ActionTask
{
  /**
   * Compared by reference: only answers whose value is this exact instance are switched.
   */
  private AnswerType matchType;
  private AnswerType replacementType;
  private Rectangle bounds;
  private DoubleRectangle savedRectangle;
  final QuestionPositionPage qpPage;
  
  public ResetDefaultViewAction(QuestionPositionPage page)
  {
    this.qpPage = page;
  }
  
  @Override
  public void execute() throws DataException {
    this.qpPage.showDefaultView();
    if ((this.bounds != null) && 
      (this.savedRectangle != null)) {
      double left = RectangleEditor.roundToHundredths(UnitConverter.pixelsToUnits(this.bounds.x));
      double top = RectangleEditor.roundToHundredths(UnitConverter.pixelsToUnits(this.bounds.y));
      double width = RectangleEditor.roundToHundredths(UnitConverter.pixelsToUnits(this.bounds.width));
      double height = RectangleEditor.roundToHundredths(UnitConverter.pixelsToUnits(this.bounds.height));
      // The pixel selection's y counts from the top, so this flips it to a lower edge in units.
      // For example, with page height 842, top 100 and height 50, the lower edge sits at 692.
      double bottom = RectangleEditor.roundToHundredths(this.qpPage.answerTable.getPageHeight() - top - height);
      // A special answer skips the rescale, as it does in AnswerConfirmListener.
      if (!this.qpPage.answerListController.createLeftModel().isSpecial()) {
        DoubleRectangle rectangle2 = new DoubleRectangle(left, bottom, width, height);
        this.qpPage.answerTable.rescaleSelected(this.savedRectangle, rectangle2);
      }
    }
    
    // Propagation runs only on a plain reset, where neither type was set.
    if ((isReset()) && (this.qpPage.answerListController.isAutoPosition())) {
      this.qpPage.answerListController.propagateAnswerType();
    }
    restoreAnswerTypes();
    this.qpPage.answerListController.createWidthModel();
    this.qpPage.answerListController.syncModels();
    this.qpPage.answerTable.refreshView();
  }
  
  private void restoreAnswerTypes()
    throws DataException
  {
    // Switches every primary answer of every table question that holds the match type. With no
    // replacement set, the first match throws DataException before any answer changes, and both
    // fields are left set.
    if (this.matchType != null) {
      for (Object item : this.qpPage.answerTable.getQuestions()) {
        for (AnswerItem answer : ((QuestionListItem)item).getPrimaryElements()) {
          if (answer.getValue() == this.matchType) {
            if (this.replacementType != null) {
              answer.setValue(this.replacementType);
            }
            else {
              throw new DataException("Missing answer panel type to use as default.");
            }
          }
        }
      }
    }
    this.replacementType = null;
    this.matchType = null;
  }

  @Override
  public String getName() {
    return "Auf Standard-Sicht umstellen";
  }
  
  /**
   * True only when neither type has been set since the last successful run.
   */
  private boolean isReset() {
    return (this.replacementType == null) && (this.matchType == null);
  }
  
  public void setMatchType(AnswerType type) {
    this.matchType = type;
  }
  
  public void setReplacementType(AnswerType type)
  {
    this.replacementType = type;
  }
  
  public void setBounds(Rectangle rectangle) {
    this.bounds = rectangle;
  }
  
  /** Same as {@link #setMatchType(AnswerType)}. */
  public void selectType(AnswerType type) {
    setMatchType(type);
  }
  
  /** Same as {@link #setReplacementType(AnswerType)}. */
  public void refreshType(AnswerType type) {
    setReplacementType(type);
  }
  
  /** Same as {@link #setBounds(Rectangle)}. */
  public void setSelection(Rectangle rectangle) {
    setBounds(rectangle);
  }
  
  /** Same as {@link #setSavedRectangle(DoubleRectangle)}. */
  public void setSelection(DoubleRectangle rectangle) {
    setSavedRectangle(rectangle);
  }
  
  @Override
  public DuplexMode progressDialogLevel()
  {
    return DuplexMode.NONE;
  }
  
  /**
   * Stores a copy, so later changes to the caller's rectangle do not affect the rescale.
   */
  public void setSavedRectangle(DoubleRectangle rectangle)
  {
    this.savedRectangle = new DoubleRectangle(rectangle.x, rectangle.y, rectangle.w, rectangle.h);
  }
}
