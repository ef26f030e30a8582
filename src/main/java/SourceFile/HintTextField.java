package SourceFile;

/**
 * Text field that takes the tool tip of its clear action from the parameter editor.
 */
class HintTextField extends ClearableTextField {

  final ParamEditor editor;

  HintTextField(final ParamEditor calculation, final int width, final int length,
                final ValueChangeListener immediateListener, final ValueChangeListener delayedListener, final boolean uppercase,
                final Integer formatting, final String emptyLabel) {
    // The editor is set before super runs (flexible constructor body), so the tooltip lookup can
    // never see a null editor.
    editor = calculation;
    super(width, length, immediateListener, delayedListener, uppercase, formatting, emptyLabel);
  }

  /**
   * The clear button's tooltip comes from the owning editor's hint text, which may be null.
   */
  @Override
  protected String getClearToolTip() {
    return editor.getHintText();
  }

}
