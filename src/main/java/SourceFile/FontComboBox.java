/*
 * Passes each constructor variant straight through to AutoSizeComboBox and adds setFormatter as a
 * second name for setItemFormatter. The class has no state of its own, so every behaviour comes
 * from the base.
 */
package SourceFile;

/**
 * The combo box that editors and settings panels build for a fixed set of choices: an
 * {@link AutoSizeComboBox} that sizes itself to its items and reports changes to a listener.
 */
public class FontComboBox extends AutoSizeComboBox {

    public FontComboBox() {
        super();
    }

    public FontComboBox(final Object[] items) {
        super(items);
    }

    public FontComboBox(final ValueChangeListener changeListener) {
        super(changeListener);
    }

    /**
     * The prototype display value is handed to the base unchanged, alongside the listener.
     */
    public FontComboBox(final ValueChangeListener changeListener, final String prototypeDisplayValue) {
        super(changeListener, prototypeDisplayValue);
    }

    /**
     * Sets the formatter for the shown entries, see {@link #setItemFormatter(Formatter)}.
     */
    public void setFormatter(Formatter formatter) {
        setItemFormatter(formatter);
    }
}
