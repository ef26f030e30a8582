package SourceFile;

/**
 * Text field that takes the tool tip of its clear action from the parameter editor.
 */
class HintTextField extends ClearableTextField {

  final ParamEditor editor;

  HintTextField(final ParamEditor calculation, final int width, final int length,
                final ValueChangeListener immediateListener, final ValueChangeListener delayedListener, final boolean uppercase,
                final Integer formatting, final String emptyLabel) {
    super(width, length, immediateListener, delayedListener, uppercase, formatting, emptyLabel);
    // The tooltip is only looked up when the mouse moves over the field, after construction.
    editor = calculation;
  }

  /**
   * The clear button's tooltip comes from the owning editor's hint text, which may be null.
   */
  @Override
  protected String getClearToolTip() {
    return editor.getHintText();
  }

}
