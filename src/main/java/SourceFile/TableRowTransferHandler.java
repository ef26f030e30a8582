/*
 * Supports dragging a table's selected row to another position, handing the text of its first
 * column to the ElementPanel. A copy drop inserts a new element under the name from getCopyName,
 * carrying the original's value from the element map. A move drop puts the same text at the target
 * row.
 */
package SourceFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class TableRowTransferHandler extends TransferHandler {

    private static final Logger LOG = Logger.getLogger(TableRowTransferHandler.class.getName());

    private ElementPanel panel;

    public TableRowTransferHandler(ElementPanel panel) {
        this.panel = panel;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    public Transferable createTransferable(JComponent c) {
        final JTable t = (JTable) c;

        // Only column 0 of the selected row is transferred; a non-String value returns null, so no
        // drag starts.
        final Object value = t.getValueAt(t.getSelectedRow(), 0);

        if (value instanceof String) {
            return new StringTransferable((String) value);
        } else {
            return null;
        }
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        // Only drag-and-drop is accepted, not clipboard paste. The data must be readable as a
        // string.
        if (!support.isDrop()) {
            return false;
        }

        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }

        if (readDroppedText(support) == null) {
            return false;
        }

        return true;
    }

    private String readDroppedText(TransferHandler.TransferSupport support) {
        try {
            return (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }

        // The target row comes from the table's drop location.
        final int nToRow = ((JTable.DropLocation) support.getDropLocation()).getRow();
        final String sValue = readDroppedText(support);

        if (sValue == null) {
            return false;
        }

        if (support.getDropAction() == TransferHandler.COPY) {
            LOG.log(Level.FINE, "Copying");
            final String newString = panel.getCopyName(sValue);

            // The copy keeps the original element's map value under the new name. The value is
            // null when the text has no entry in the map.
            final Integer newSolution = panel.getElementMap().get(sValue);
            panel.insertElement(nToRow, newString, newSolution);
        } else {
            LOG.log(Level.FINE, "Moving");
            // Any drop action other than COPY is treated as a move.
            panel.putElement(nToRow, sValue);
        }
        return true;
    }
}
