/*
 * Wraps a list of catalogs for drag and drop within the same JVM and offers it only under a local
 * object-reference flavor.
 */
package SourceFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

public class CatalogTransferable implements Transferable {
    public static final DataFlavor LOCAL_FLAVOR;
    private List<Survey> catalogs;
    private DataFlavor[] flavors = {LOCAL_FLAVOR};

    static {
        // If the class named in the MIME type cannot be loaded, the flavor is left null.
        DataFlavor flavor;
        try {
            String mimeType = "application/x-java-jvm-local-objectref;class=\"" + ItemPath.class.getName() + "\"";
            flavor = new DataFlavor(mimeType);
        } catch (ClassNotFoundException e) {
            flavor = null;
        }
        LOCAL_FLAVOR = flavor;
    }

    public CatalogTransferable(List<Survey> catalogs) {
        this.catalogs = catalogs;
    }

    @Override
    public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Flavors are compared by identity, so only the shared constant is accepted; the list that
        // was passed in is handed over as is.
        if (flavor == LOCAL_FLAVOR) {
            return catalogs;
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
        for (DataFlavor flavor1 : flavors) {
            if (flavor1.equals(flavor)) {
                return true;
            }
        }
        return false;
    }
}
