/*
 * Accepts drops of tree items onto the trash and hands the dropped items to the current
 * MoveToTrashJob of the owning CatalogListPanel. canImport accepts only real drops in the local
 * item flavor, at an index equal to the job's item count, and only when the job's formatValue
 * returns null for the items. Rejections post a tooltip status message. importData checks
 * canImport again and passes the items to the job's setValue.
 */
package SourceFile;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Handler für Drop-Operationen auf den Papierkorb.
 * Bei einem erfolgreichen Drop werden die Einträge entfernt.
 */
public class TrashDropHandler extends TransferHandler {
  private static final Logger LOGGER = Logger.getLogger(TrashDropHandler.class.getName());
  private CatalogListPanel owner;

  /**
   * Erzeugt einen neuen Handler.
   *
   * @param catalogListPanel Das zugehörige CatalogListPanel
   */
  public TrashDropHandler(CatalogListPanel catalogListPanel) {
    owner = catalogListPanel;
  }

  @Override
  public int getSourceActions(JComponent c) {
    return TransferHandler.MOVE;
  }

  @Override
  public Transferable createTransferable(JComponent c) {
    // With no transferable, nothing can be dragged out of the trash; the handler only takes drops.
    return null;
  }

  @Override
  public boolean canImport(TransferSupport support) {
    // Clears the status line on every check, so an earlier tooltip does not remain once the drop
    // position changes.
    MessageBus.dispatch(StatusMessage.NONE);
    if (!support.isDrop()) {
      return false;
    }
    MoveToTrashJob msq = owner.getCurrentSettings();
    if (msq == null) {
      return false;
    }
    if (support.isDataFlavorSupported(ItemTransferable.LOCAL_FLAVOR)) {
      java.util.List<ItemPath> nodes = AbstractTreeTransferHandler.getTransferredNodes(support);
      if (nodes != null) {
        support.setDropAction(TransferHandler.MOVE);
        int index = AbstractTreeTransferHandler.getTransferredIndex(support);
        // The drop is refused unless the transferred index equals the job's item count.
        if (index != msq.countItems()) {
          MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP, "Aus dieser Sicht können keine Elemente in den Papierkorb verschoben werden."));
          return false;
        }
        java.util.List<Item<?>> items = new ArrayList<>(nodes.size());
        for (ItemPath node : nodes) {
          items.add(node.getItem());
        }
        // A non-null result from formatValue means at least one item is refused, and the whole
        // drop is rejected.
        if (msq.formatValue(items) != null) {
          MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP, "Mindestens eines der gewählten Elemente kann nicht gelöscht werden."));
          return false;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean importData(TransferSupport support) {
    // Repeats every canImport check, because the drop can arrive after the conditions have
    // changed.
    if (!canImport(support))
      return false;
    MoveToTrashJob msq = owner.getCurrentSettings();
    if (msq == null) {
      return false;
    }
    if (support.isDataFlavorSupported(ItemTransferable.LOCAL_FLAVOR)) {
      java.util.List<ItemPath> nodes = AbstractTreeTransferHandler.getTransferredNodes(support);
      if (nodes == null)
        return false;
      support.setDropAction(TransferHandler.MOVE);
      java.util.List<Item<?>> items = new ArrayList<>(nodes.size());
      for (ItemPath node : nodes) {
        items.add(node.getItem());
      }
      // Handing over the items is what moves them to the trash; returning true completes the drop
      // as a MOVE.
      msq.setValue(items);
      return true;
    }
    return false;
  }
}
