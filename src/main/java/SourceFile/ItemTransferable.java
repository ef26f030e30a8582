/*
 * Carries a list of item paths, an index and a move flag inside one TransferData for local drag
 * and drop; a receiver asks for LOCAL_FLAVOR and gets that holder back.
 */
package SourceFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

/**
 * Transferable implementation to move/copy items.
 */
public class ItemTransferable implements Transferable {
    public static final DataFlavor LOCAL_FLAVOR;
    /**
     * Data that is transferred
     */
    private TransferData data;
    /**
     * Set per instance after the static block has run, so it holds the same flavor object as
     * LOCAL_FLAVOR.
     */
    private DataFlavor[] flavors = {LOCAL_FLAVOR};

    static {
        DataFlavor flavor;
        try {
            // A JVM-local object-reference type; if its class cannot be loaded, the constant stays
            // null.
            String mimeType = "application/x-java-jvm-local-objectref;class=\"" + ItemPath.class.getName() + "\"";
            flavor = new DataFlavor(mimeType);
        } catch (ClassNotFoundException e) {
            flavor = null;
        }
        LOCAL_FLAVOR = flavor;
    }

    /**
     * Constructs a new item transferable.
     *
     * @param items items to transfer
     */
    public ItemTransferable(List<ItemPath> items, int index, boolean move) {
        this.data = new TransferData();
        data.items = items;
        data.index = index;
        // The move argument is stored as the holder's flagged value.
        data.flagged = move;
    }

    @Override
    public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Flavors are compared by identity, so only the constant itself returns the data.
        if (flavor == LOCAL_FLAVOR) {
            return data;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Uses equals, so an equivalent flavor instance counts as supported here even though
        // getTransferData accepts only the constant.
        for (DataFlavor flavor1 : flavors) {
            if (flavor1.equals(flavor)) {
                return true;
            }
        }
        return false;
    }
}
