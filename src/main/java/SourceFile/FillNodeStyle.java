/*
 * Style that sets only the fill and error colors of a question, starting from the configured
 * default fill.
 */
package SourceFile;

/**
 * Style for painting fillColor.
 * 
 */
class FillNodeStyle extends NodeStyle {

  public FillNodeStyle() {
    super();
  }

  public FillNodeStyle(AbstractQuestion<?> question) {
    if (question.isLocked()) {
      fillColor = UiConstants.GREEN;
    } 
    if (question.isImportant()) {
      setErrorColor();
    }
  }

}
