package SourceFile;

import java.util.logging.Logger;

/**
 * Combo box offering the three duplex modes in a fixed order.
 */
public class DuplexComboBox extends FontComboBox {

    private static final Logger LOG = Logger.getLogger(DuplexComboBox.class.getName());

    public DuplexComboBox() {
        // No editor context is passed to the parent.
        this(null);
    }

    public DuplexComboBox(EditorContext arListener) {
        super(arListener);

        addItem(DuplexMode.NO_DUPLEX);
        addItem(DuplexMode.A4_DUPLEX);
        addItem(DuplexMode.A3_DUPLEX);

        setItemFormatter( new DuplexFormatter( this ));
    }

    public DuplexMode getSelectedMode() {
         return (DuplexMode) getSelectedItem();
    }
}
