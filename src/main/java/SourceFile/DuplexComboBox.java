/*
 * A combo box offering three duplex settings in a fixed order (no duplex, A4, then A3), displayed
 * through DuplexFormatter by their display names.
 */
package SourceFile;

import java.util.logging.Logger;

public class DuplexComboBox extends FontComboBox {

    private static final Logger LOG = Logger.getLogger(DuplexComboBox.class.getName());

    public DuplexComboBox() {
        this(null);
    }

    public DuplexComboBox(ValueChangeListener arListener) {
        super(arListener);

        addItem(DuplexAdjustment.NO_DUPLEX);
        addItem(DuplexAdjustment.A4_DUPLEX);
        addItem(DuplexAdjustment.A3_DUPLEX);

        setItemFormatter( new DuplexFormatter( this ));
    }

    /**
     * The cast relies on the combo holding only the DuplexAdjustment items added by the
     * constructor.
     */
    public DuplexAdjustment getSelectedMode() {
         return (DuplexAdjustment) getSelectedItem();
    }

    /**
     * Same as {@link #getSelectedMode()}.
     */
    public DuplexAdjustment getSelectedValue() {
        return getSelectedMode();
    }

    /**
     * Same as {@link #getSelectedMode()}.
     */
    public DuplexAdjustment getDuplexMode() {
        return getSelectedMode();
    }
}
