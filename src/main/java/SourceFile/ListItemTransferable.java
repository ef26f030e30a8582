/*
 * Wraps one PageBreak so a Swing drag can hand the object itself to a drop target in the same JVM.
 * It offers a single data flavor, which is built once when the class loads.
 */
package SourceFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

class ListItemTransferable implements Transferable {
    // flavor that passes the page break as a reference within the same JVM
    public static final DataFlavor localFlavor;
    private static final DataFlavor[] flavors;
    static {
        DataFlavor flavor;
        try {
            // The jvm-local-objectref MIME type with PageBreak's class name makes the flavor carry
            // the object reference. Building it loads that class, which is why the checked
            // exception is caught.
            flavor = new DataFlavor 
               ("application/x-java-jvm-local-objectref;class=\"" + PageBreak.class.getName() + "\"");
        } catch (ClassNotFoundException cnfe) {
            flavor = null;
        }
        localFlavor = flavor;
        flavors = new DataFlavor[] {
            localFlavor
        };
    }
    private PageBreak item;

    public ListItemTransferable(PageBreak item) {
        this.item = item;
    }
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor f : flavors) {
            if ( f.equals(flavor) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // This compares by identity, so only the shared localFlavor instance yields the item, and
        // a separate but equal flavor object gets the exception.
        if (flavor == localFlavor) {
            return item;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

}
