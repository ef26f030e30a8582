/*
 * Handles drag and drop on the catalog list. Selected catalogs are dragged out as a
 * CatalogTransferable, and two kinds of drop are accepted: catalogs dropped between rows are
 * copied or moved to that position, and structure items dropped onto a row are copied or attached
 * into that catalog. canImport does every check and posts a tooltip status message for most
 * rejections, and importData runs canImport again before it changes anything. The CatalogListPanel
 * given to the constructor supplies the catalog list, the not-applicable reason, the selection to
 * restore and the insert operation.
 */
package SourceFile;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class ElementTransferHandler extends TransferHandler {

    private static final Logger logger = Logger.getLogger(ElementTransferHandler.class.getName());

    /**
     * Source of the drop-target catalogs; its not-applicable reason blocks every drop, and it
     * saves and restores the selection during catalog imports.
     */
    private CatalogListPanel catalogPanel;

    public ElementTransferHandler(CatalogListPanel catalogPanel) {

        this.catalogPanel = catalogPanel;

    }

    @Override
    public int getSourceActions(JComponent c) {
        // Drags out of the list may end as either a copy or a move.
        return TransferHandler.COPY_OR_MOVE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Transferable createTransferable(JComponent c) {
        FormattedList list = (FormattedList) c;
        List<Survey> values = list.getSelectedValuesList();
        // Returning null on an empty selection makes Swing start no transfer.
        if (!values.isEmpty())
            return new CatalogTransferable(values);
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {

        // Clears any earlier status message first, so only the tooltip of the current rejection
        // stays visible.
        MessageBus.dispatch(StatusMessage.NONE);

        // Only drops are handled; clipboard pastes are refused.
        if (!support.isDrop())
            return false;

        if (catalogPanel.getNotApplicableReason() != null) {
            MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP, catalogPanel.getNotApplicableReason()));
            return false;
        }

        JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
        int index = dl.getIndex();

        // If the catalog flavor data can't be read, control falls through to the item flavor check
        // below.
        if (support.isDataFlavorSupported(CatalogTransferable.LOCAL_FLAVOR)) {

            List<Survey> sources = getTransferredElements(support);

            if (sources != null) {

                // Catalogs are only placed between rows, never dropped onto a row.
                if (!dl.isInsert())
                    return false;

                if (support.getDropAction() == TransferHandler.COPY) {

                    for (Survey source : sources)
                        if (!source.isMovable()) {
                            return false;
                        }

                }

                return true;

            }

        }

        if (support.isDataFlavorSupported(ItemTransferable.LOCAL_FLAVOR)) {

            List<ItemPath> sources = ElementTransferHandler2.getTransferredNodes(support);

            if (sources != null) {

                if (ElementTransferHandler2.isTransferredFlagged(support))
                    support.setDropAction(TransferHandler.MOVE);

                // Items, unlike catalogs, must land on a catalog row; that row's index picks the
                // target survey.
                if (dl.isInsert()) {
                    return false;
                }


                int ctx = ElementTransferHandler2.getTransferredIndex(support);
                // Any transfer index other than 1 is rejected with a tooltip; the value is also
                // passed on to validateDropTarget.
                if (ctx != 1) {
                    MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP, "Es können nur Elemente aus der Struktursicht kopiert werden."));
                    return false;
                }

                List<Survey> surveys = catalogPanel.getCatalogs();

                // Rejects drop rows outside the catalog list, for example an index of -1 or one
                // equal to the list size.
                if (index < 0 || surveys.size() <= index)
                    return false;

                Survey targetSurvey = surveys.get(index);
                if (!targetSurvey.isWritable()) {
                    MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP, "In einen gesperrten Katalog können keine Elemente kopiert werden."));
                    return false;
                }

                // Tests the COPY bit, so COPY_OR_MOVE (3 & 1 = 1) counts as a copy while plain
                // MOVE (2 & 1 = 0) does not.
                boolean copy = (support.getDropAction() & TransferHandler.COPY) == TransferHandler.COPY;

                // A single source item from a non-writable catalog makes the whole drop a copy.
                for (ItemPath source : sources) {
                    Item srcItem = source.getItem();
                    Survey s = srcItem.getCatalog();
                    if (!s.isWritable()) {
                        copy = true;
                        break;
                    }
                }

                for (ItemPath source : sources) {
                    Item item = source.getItem();

                    if (item.hasKey()) {
                        // Only keyed items are validated, with -1 and the current copy flag; a
                        // non-null result is the rejection text shown as a tooltip.
                        String result = ElementTransferHandler2.validateDropTarget(item.getKey(), targetSurvey, -1, ctx, copy);
                        if (result != null) {
                            MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP, result));
                            return false;
                        }
                    }
                }

                // Writes the forced copy back into the drop action, so Swing and importData see
                // COPY.
                if (copy)
                    support.setDropAction(TransferHandler.COPY);

                return true;

            }

        }

        return false;

    }

    @SuppressWarnings("unchecked")
    public static List<Survey> getTransferredElements(TransferHandler.TransferSupport support) {
        try {
            return (List<Survey>) support.getTransferable().getTransferData(CatalogTransferable.LOCAL_FLAVOR);
        } catch (UnsupportedFlavorException e) {
            // Unreadable transfer data yields null, which callers treat as nothing to import.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {

        // Repeats every check, which also reapplies the drop action forced by canImport before it
        // is read below.
        if (!canImport(support)) {
            return false;
        }

        JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
        int index = dl.getIndex();

        if (support.isDataFlavorSupported(CatalogTransferable.LOCAL_FLAVOR)) {

            List<Survey> sources = getTransferredElements(support);

            if (sources != null) {

                FormattedList list = (FormattedList) support.getComponent();
                CatalogListModel model = (CatalogListModel) list.getModel();

                // The selection is saved and selection events are suspended while catalogs are
                // inserted or moved, then both are restored.
                List<Survey> activeCatalogs = catalogPanel.getSelectedCatalogs();

                catalogPanel.disableSelectionEvents();

                for (Survey source : sources) {
                    if (support.getDropAction() == TransferHandler.COPY) {
                        logger.log(Level.FINE, "Copying");
                        // Each copy gets a name built from the "catalogdesigner.de.copyof" message
                        // and is inserted at the drop index.
                        catalogPanel.insertCatalog(source.copyWithName(Messages.getString("catalogdesigner.de.copyof")), index);
                    } else {
                        logger.log(Level.FINE, "Moving");
                        model.moveCatalog(source, index);
                    }
                }

                catalogPanel.enableSelectionEvents();

                catalogPanel.setActiveCatalogs(activeCatalogs);

                list.requestFocusInWindow();

                return true;

            }

        }

        if (support.isDataFlavorSupported(ItemTransferable.LOCAL_FLAVOR)) {

            List<ItemPath> sources = ElementTransferHandler2.getTransferredNodes(support);

            if (sources == null) {
                return false;
            }

            if (ElementTransferHandler2.isTransferredFlagged(support))
                support.setDropAction(TransferHandler.MOVE);

            List<Survey> surveys = catalogPanel.getCatalogs();

            if (index < 0 || surveys.size() <= index)
                return false;

            Survey targ = surveys.get(index);

            if (!targ.isWritable())
                return false;

            // Items that are not movable or already have answers are skipped silently rather than
            // rejecting the drop.
            List<Item<?>> items = new ArrayList<Item<?>>();

            for (ItemPath ip : sources) {
                Item<?> i = ip.getItem();
                if (i.isMovable()) {
                    if (!i.hasAnswers())
                        items.add(i);
                }
            }

            // Items whose dependencies are transferred as well are left out
            List<Item<?>> rem = new ArrayList<Item<?>>();

            // Example: if B depends on A and both are selected, B is left out and only A is
            // transferred. Every item is tested against the full list before any removal.
            for (Item<?> i : items) {
                if (!Collections.disjoint(items, i.getDependencies())) {
                    rem.add(i);
                }
            }

            items.removeAll(rem);

            boolean copy = (support.getDropAction() & TransferHandler.COPY) == TransferHandler.COPY;

            // As in canImport, a source from a non-writable catalog forces copying.
            for (Item<?> i : items) {
                Survey s = i.getCatalog();
                if (!s.isWritable()) {
                    copy = true;
                    break;
                }
            }

            if (!items.isEmpty()) {

                // Whether the shown catalog must be reloaded is decided from the first item,
                // before any item is attached.
                boolean reloadCurrentCatalog = items.get(0).getCatalog().equals(CatalogPerspective.getCurrentCatalog());

                if (copy) {

                    Map<Object, Object> map = new HashMap<Object, Object>();

                    for (Item<?> i : items) {

                        // Looks up the item's block in the map of copied keys; when there is no
                        // entry, the duplicate is created under the target survey.
                        QuestionBlock qb0 = (QuestionBlock) map.get(i.getBlock());

                        if (qb0 == null)
                            qb0 = targ;

                        Item<?> newItem = i.duplicate("{0}", qb0);
                        if (i.hasKey()) {
                            // Maps the original key to the new key so that later items can find
                            // their copy.
                            map.put(i.getKey(), newItem.getKey());
                        }

                        newItem.attachTo(targ, -1, true, 1);

                    }

                } else {

                    for (Item<?> i : items) {
                        i.attachTo(targ, -1, false, 1);
                    }

                }

                if (reloadCurrentCatalog) {
                    CatalogPerspective.reloadCatalogs();
                }

            }

            // Returns true even when filtering left no items to transfer.
            return true;

        }

        return false;

    }

}
