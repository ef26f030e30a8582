/*
 * Tree transfer handler that takes one dragged page break at a time. Validation rejects other
 * items and multiple selections, and importData inserts the transferred items at the drop index,
 * copying them first when the drop action is a copy. Locked or non-deletable items are kept off
 * the list of items to remove from the source after the drag.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

public abstract class AbstractPageDropHandler extends AbstractTreeTransferHandler {
    /**
     * Instantiates a new transfer handler.
     *
     * @param tree tree of the elements
     */
    protected AbstractPageDropHandler(BaseTree tree) {
        super(tree, true, false);
    }

    @Override
    protected String validateSingleDrop(QuestionBlock<?> target, ItemPath transferred, TransferHandler.TransferSupport dropLocation) {
        // A drop onto a node rather than between its children gives -1, which is treated as the
        // first position.
        int index = getDropChildIndex(dropLocation);
        if (index == -1) index = 0;
        Item transferredItem = transferred.getItem();
        if (!(transferredItem.isPageBreak()))
            return "In der Ergebnissicht können nur Seitenumbrüche verschoben oder kopiert werden.";
        String validationMessage = target.validateElement(transferredItem, index,
                (dropLocation.getDropAction() & MOVE) != MOVE, getTransferType());
        if (validationMessage != null) return validationMessage;
        return null;
    }

    @Override
    protected String validateMultiDrop(List<ItemPath> transferredNodes) {
        // Any drop that carries more than one node is rejected.
        return "Es darf nur ein Element gleichzeitig verschoben bzw. kopiert werden.";
    }

    @Override
    protected boolean isTargetEditable(QuestionBlock<?> target) {
        return true;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        QuestionBlock<?> target = getDropTargetElement(support);

        /* insert list items */
        int index = getDropChildIndex(support);
        if (index == -1) index = 0;

        List<ItemPath> transfer = getTransferredNodes(support);
        List<Item<?>> items = new ArrayList<>(transfer.size());
        for (ItemPath holder : transfer) {
            items.add(holder.getItem());
        }


        // A copy inserts a duplicate made under the item's current parent, so the original stays
        // where it is.
        boolean copy = (support.getDropAction() & COPY) == COPY;

        for (Item item : items) {
            if (copy) {
                item = item.duplicate(null, item.getParent());
            }
            // insertInto returns the position it used, so the next item lands right after it:
            // starting at index 2, the first item goes to 2 and the second to 3.
            index = item.insertInto(target, index, copy, treeModel.getFlags()) + 1;
        }

        treeModel.selectElements(items);

        return true;
    }

    @Override
    protected void onDragStart(List<ItemPath> removeElementLater) {
        // Locked and non-deletable items are taken off the removal list, so a move leaves them in
        // place.
        List<ItemPath> toRemove = new ArrayList<ItemPath>();
        for (ItemPath holder : removeElementLater) {
            Item item = holder.getItem();
            if (item.isLocked()) {
                toRemove.add(holder);
            } else if (!item.isDeletable()) {
                toRemove.add(holder);
                continue;
            }
        }
        removeElementLater.removeAll(toRemove);
    }
}
