/*
 * Adds nothing to ListenedCheckBox. Both constructors pass their arguments on unchanged, one
 * without and one with a label text.
 */
package SourceFile;

/**
 * Check box that reports its changes to a {@link ValueChangeListener}, under the name that the
 * editors and pages use; the listener handling stands in {@link ListenedCheckBox}.
 */
public class CheckBox extends ListenedCheckBox {

    public CheckBox(ValueChangeListener listener) {
        super(listener);
    }

    public CheckBox(String text, ValueChangeListener changeListener) {
        super(text, changeListener);
    }
}
