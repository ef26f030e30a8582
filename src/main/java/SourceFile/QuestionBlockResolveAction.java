/*
 * Dissolves selected question blocks by moving each block's detached, editable elements into its
 * parent at the block's position. formatValue checks a selection and returns the first error
 * message or null, and setValue performs the dissolution. Both cast their untyped argument to a
 * collection of items. Once all moves are done, the listener is told to mark each processed block
 * editable.
 */
package SourceFile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuestionBlockResolveAction extends ValueAccessor {

    private static final Logger logger = Logger.getLogger(QuestionBlockResolveAction.class.getName());

    /**
     * Receives one setEditable call for each block that was processed.
     */
    private ElementController<?> listener;

    public QuestionBlockResolveAction(ElementController<?> listener) {

        super();
        this.listener = listener;

    }

    public void resolveBlocks(final Collection<? extends Item<?>> selection) {

        // Selecting more than three items asks for confirmation, and declining returns before
        // anything moves; one to three items proceed without asking.
        if (selection.size() > 3) {

            if (!ComponentFactory.confirm("Wirklich auflösen?", "Wollen Sie die gewählten Frageblöcke wirklich auflösen?")) {
                return;
            }

        }

        // A set, so each block reaches the listener once even if the selection repeats it.
        HashSet<QuestionBlock2> blocks = new HashSet<>(selection.size());

        for (Item element : selection) {

            // Non-blocks are logged and skipped rather than aborting; findBlockError rejects such
            // selections, but this method does not call it.
            if (!element.isQuestionBlock()) {
                logger.log(Level.SEVERE, "Should be question block but is not: " + element);
                continue;
            }

            QuestionBlock2 block = element.asQuestionBlock();
            blocks.add(block);

            QuestionBlock parent = block.getParent();
            // The block's current position in its parent is the insertion point for the first
            // moved element.
            int index = parent.positionOf(block, 0);
            // Iterating over a copy keeps the loop independent of any change placeIn makes to the
            // block's own element list.
            Vector<Item> collect = new Vector<>(block.getElements());

            // move the block's elements into the parent, starting at the block's position
            for (Item item : collect) {

                // Only detached items are moved, and index advances only for moved items, so the
                // moved items stay contiguous and keep their order; the block's footer stays with it.
                if (!item.isDetached() || !item.isEditable()) {
                    continue;
                }

                item.placeIn(parent, index++, false, 0);

            }

        }

        // Runs after all moves, so every collected block is set editable, including blocks whose
        // elements were all skipped.
        for (QuestionBlock2 block : blocks) {
            listener.setEditable(block, true);
        }

    }

    @Override
    public String getTitle() {
        return "Auflösen";
    }

    @Override
    public String getText() {
        return "Auflösen";
    }

    @Override
    public String getValue() {
        return "Frageblock auflösen";
    }

    /**
     * Returns null when the selection can be dissolved; otherwise returns the first problem found,
     * in selection order. Example: a valid block followed by a locked block yields the not-a-block
     * message, because locked items get the same text as non-blocks.
     */
    public String findBlockError(final Collection<? extends Item<?>> selection) {

        if (selection == null || selection.isEmpty()) {
            return "Kein Frageblock ausgewählt.";
        }

        for (Item<?> item : selection) {

            if (!item.isQuestionBlock() || item.isLocked()) {
                return "Mindestens ein ausgewähltes Element ist kein Frageblock.";
            }

            String error = item.asQuestionBlock().getError();

            if (error != null) {
                return error;
            }

        }

        return null;
    }

    /**
     * Used for validation: the result is an error text, or null when the selection is acceptable.
     */
    @Override
    public String formatValue(final Object selection) {
        return findBlockError((Collection<? extends Item<?>>) selection);
    }

    @Override
    public void setValue(final Object selection) {
        resolveBlocks((Collection<? extends Item<?>>) selection);
    }

}
