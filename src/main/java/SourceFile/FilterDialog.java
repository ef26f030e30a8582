package SourceFile;

/**
 * Dialogkomponente für einen Filter.
 */
public class FilterDialog extends DoubleScaleDialog {

  public FilterDialog(AnswerRangeType answerRangeType) {
    super(answerRangeType.getNewRangeTitle(), false, true, answerRangeType);
  }

  @Override
  public boolean validateInput() {
    // checkInput runs first so that getErrorMessage reflects the current input.
    singleScalePanel.checkInput();

    String error = singleScalePanel.getErrorMessage();

    if (error != null) {
      // On error the dialog stays open, because validateInput returns false.
      GuiFactory.showErrorDialog(error);
      return false;
    }

    return super.validateInput();
  }

  /**
   * Layouts and centers the content window.
   */
  @Override
  public void packAndCenter() {
    pack();
    SwingHelpers.centerWindow(this);
  }

  @Override
  public String createTitle() {
    return rangeType.getNewRangeTitle();
  }


  /**
   * Returns the range held by the dialog.
   */
  public DAnswerRange getCurrentSelection() {
    return currentSelection;
  }
}
