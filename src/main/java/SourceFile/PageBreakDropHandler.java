/*
 * Validates and performs drops of page breaks and spacing items in the paper view. onDragStart
 * keeps only non-group layout elements, and validateMultiDrop always returns a rejection.
 * validateSingleDrop checks the element type, forbids moving out of a non-writable catalog and
 * leaves the position check to the target block. importData then moves or copies each element to
 * the drop index, lets the target resolve its page breaks and selects the dragged items.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Drag'n'Drop Handler für die Papiersicht. Erlaubt nur das Verschieben oder Kopieren
 * eines einzelnen Seitenumbruchs oder Abstands.
 *
 */
public class PageBreakDropHandler extends AbstractTreeTransferHandler {
    protected PageBreakDropHandler(BaseTree treeModel) {
        super(treeModel, true, false);
    }

    @Override
    protected String validateSingleDrop(QuestionBlock<?> target, ItemPath item, TransferHandler.TransferSupport support) {
        int targetPos = getDropChildIndex(support);

        // A missing child index of -1 becomes position 0, the start of the target.
        if (targetPos == -1) {
            targetPos = 0;
        }

        Item<?> toDrop = item.getItem();

        if (!toDrop.isPageBreak() && !toDrop.isSpacing()) {
            return "In der Papiersicht können nur Seitenumbrüche und manuelle Abstände verschoben oder kopiert werden.";
        }

        // Only a move is checked against writability, so copying out of a non-writable catalog is
        // allowed.
        boolean move = (support.getDropAction() & TransferHandler.MOVE) == TransferHandler.MOVE;

        if (!toDrop.getSurvey().isWritable() && move) {
            return "Aus einem gesperrten Katalog dürfen keine Elemente entfernt werden.";
        }

        // !move is passed as the copy flag; any message from the target rejects the drop.
        String msg = target.validateElement(toDrop, targetPos, !move, getTransferType());

        if (msg != null) return msg;

        return null;
        }

    @Override
    protected String validateMultiDrop(List<ItemPath> toDrop) {
        return "Es darf nur ein Element gleichzeitig verschoben bzw. kopiert werden.";
    }

    @Override
    protected int getTransferType() {
        return 4;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport drop) {
        if (!canImport(drop)) {
            return false;
        }

        QuestionBlock<?> target = getDropTargetElement(drop);

        // gibt es einen Ziel-Index?
        int cnt = getDropChildIndex(drop);
        if (cnt == -1) cnt = 0;

        List<ItemPath> elements = getTransferredNodes(drop);
        // Items are collected first so that the selection after the loop refers to the dragged
        // originals, not to copies.
        List<Item<?>> inp = new ArrayList<Item<?>>(elements.size());
        for (ItemPath e : elements)  {
            inp.add(e.getItem());
        }

        boolean copy = (drop.getDropAction() & TransferHandler.COPY) == TransferHandler.COPY;

        for (Item<?> e : inp) {
            Item<?> toInsert = e;

            if (copy) {
                // kopieren
                toInsert = e.duplicate(null, e.getParent());
            }

            // insertInto returns the index it used, so the next item goes right after it;
            // inserting at 2 returns 2 and cnt becomes 3.
            cnt = toInsert.insertInto(target, cnt, copy, treeModel.getFlags()) + 1;
        }

        // Page breaks are resolved once, after all inserts.
        target.resolvePageBreaks();

        treeModel.selectElements(inp);

        return true;
    }

    @Override
    protected void onDragStart(List<ItemPath> toDrag) {
        List<ItemPath> removes = new ArrayList<ItemPath>();

        for (ItemPath e1 : toDrag) {
            Item<?> e = e1.getItem();

            // Groups are removed even when they are also layout elements.
            if (e.isGroup()) {
                removes.add(e1);
                continue;
            }

            if (!e.isLayoutElement()) {
                removes.add(e1);
            }
        }

        toDrag.removeAll(removes);
    }
}
