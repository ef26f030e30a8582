/*
 * Drag-and-drop between the two lists of one panel, which share this handler instance.
 * createTransferable records the drag source and packs its selected values into an array.
 * importData then either reorders within the selected list (MANUAL mode only) or passes the items
 * to the panel's transferItems. sourceList is the state shared between drag start and drop.
 */
package SourceFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

import one.util.streamex.StreamEx;

/**
 * A transfer handler to allow drag back and forth.
 */
class AssignmentTransferHandler extends TransferHandler {
    /**
     * The JVM-local object-reference flavor passes the dragged items by reference, so drops only
     * work within the same JVM.
     */
    private final DataFlavor flavor = new ActivationDataFlavor(
            Object[].class, "application/x-java-jvm-local-objectref", "Array of items");
    private FormattedList sourceList;
    private FormattedList targetList;
    final AssignmentPanel2 owner;

    public AssignmentTransferHandler(AssignmentPanel2 owner) {
        this.owner = owner;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        this.sourceList = (FormattedList) c;

        return new DataHandler(sourceList.getSelectedValuesList().toArray(),
                flavor.getMimeType());
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Rejects clipboard pastes and any data not in this handler's flavor.
        if (!support.isDrop()) {
            return false;
        }

        if (!support.isDataFlavorSupported(flavor)) {
            return false;
        }

        return true;
    }

    /**
     * Only move actions are supported.
     */
    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.MOVE;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }

        targetList = (FormattedList) support.getComponent();

        @SuppressWarnings({"unchecked", "rawtypes"})
        ObservableListModel targetModel = (ObservableListModel) targetList.getModel();

        JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
        int index = dl.getIndex();

        // A drop index outside 0..size is treated as dropping at the end.
        int max = targetModel.getSize();
        if ((index < 0) || (index > max)) {
            index = max;
        }

        // Dropping onto the list the drag started from means reordering, which is allowed only in
        // MANUAL mode.
        if (sourceList == targetList) {
            if (owner.mode != AssignmentMode.MANUAL) {
                return false;
            }

            // move up
            int dy = targetList.getSelectedIndices()[0] - index;

            @SuppressWarnings({"unchecked", "rawtypes"})
            ObservableListModel sourceModel = (ObservableListModel) owner.selectedList.getModel();

            // dy is the first selected index minus the drop index. Example: selection at 5 dropped
            // at 2 gives dy 3, so three single-step moves up. Selection at 1 dropped at 4 gives dy
            // -3, so the loop runs for -3 and -2: two steps down. A dy of 0 moves nothing. Each
            // step reselects the moved items so the next step acts on them.
            if (dy > 0) {
                for (int i = 0; i < dy; i++) {
                    List backup = owner.selectedList.getSelectedValuesList();
                    sourceModel.removeIndices(owner.selectedList.getSelectedIndices());

                    owner.reselectItems(backup);
                }
            } else {
                // move down
                for (int i = dy; i < -1; i++) {
                    List backup = owner.selectedList.getSelectedValuesList();
                    sourceModel.retainIndices(owner.selectedList.getSelectedIndices());

                    owner.reselectItems(backup);
                }
            }

            owner.fireSelectionChanged();
            return true;
        }

        try {
            // The array from createTransferable is cast element by element to Comparable and
            // collected into a set.
            LinkedHashSet<Comparable> transferred =
                    new LinkedHashSet<>(StreamEx.of((Object[]) support.getTransferable().
                            getTransferData(flavor)).map(o -> (Comparable) o).toSet());

            // Items go to the available list when they were dragged out of the selected list. The
            // drop index becomes the insert position used by transferItems in MANUAL mode.
            boolean changed = owner.transferItems(sourceList, targetList, transferred, sourceList.equals(owner.selectedList), index);
            if (changed) {
                owner.fireSelectionChanged();
            }
            return changed;
        } catch (UnsupportedFlavorException | IOException e) {
            // A failure to read the dragged data is logged through the panel's logger.
            AssignmentPanel2.LOG.log(Level.SEVERE, "", e);
        }

        return true;
    }
}
