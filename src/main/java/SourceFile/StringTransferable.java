/*
 * Offers a single string under the standard string flavor for clipboard or drag transfers.
 */
package SourceFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class StringTransferable implements Transferable {
    private DataFlavor flavor = DataFlavor.stringFlavor;
    private String text;

    public StringTransferable(String text) {
        this.text = text;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{flavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(this.flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) {
        // Any other flavor yields null instead of an UnsupportedFlavorException.
        if (flavor.equals(this.flavor)) return this.text;
        return null;
    }
}
