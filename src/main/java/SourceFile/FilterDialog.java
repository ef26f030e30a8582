package SourceFile;

/**
 * Dialogkomponente für einen Filter.
 */
public class FilterDialog extends DoubleScaleDialog {

  public FilterDialog(AnswerRangeType answerRangeType) {
    super(answerRangeType.getNewRangeTitle(), false, true, answerRangeType);

    initialize();
  }

  @Override
  public boolean accept() {
    // checkInput runs first so that getErrorMessage reflects the current input.
    singleScalePanel.checkInput();

    String error = singleScalePanel.getErrorMessage();

    if (error != null) {
      // On error the dialog stays open, because accept returns false.
      GuiFactory.showErrorDialog(error);
      return false;
    }

    return super.accept();
  }

  /**
   * Layouts and centers the content window.
   */
  @Override
  public void layoutAndCenter() {
    pack();
    SwingHelpers.centerWindow(this);
  }

  @Override
  public String getValue() {
    return valuePanel.getValue();
  }


  /**
   * Returns the range held by the dialog.
   */
  public DAnswerRange getCurrentSelection() {
    return answerRange;
  }
}
