/*
 * Drag and drop handler for the indicator tree that serves two kinds of transfer within one
 * catalog: moving or copying indicators to a position in the catalog, and attaching questions to
 * an indicator. onDragStart first prunes the dragged paths, dropping items that are neither
 * questions nor indicators, unlinked questions and locked indicators. validateSingleDrop rejects
 * drops across catalogs, indicators dropped onto an indicator or above the catalog's minimum drop
 * index, and question drops without an unlocked target indicator. importData repeats these checks
 * as exceptions and applies the change, detaching a moved question from its former indicator.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Erlaubt Drag'n'Drop von Indikatoren innerhalb eines Katalogs (direkt in den Katalog)
 * sowie Drop von Fragen auf Indikatoren.
 *
 * Beim Verschieben einer Frage wird sie aus dem bisherigen Indikator entfernt.
 *
 */
public class IndicatorDropHandler extends AbstractTreeTransferHandler {
    private static final Logger logger = Logger.getLogger(IndicatorDropHandler.class.getName());

    protected IndicatorDropHandler(BaseTree view) {
        super(view, true, false);
    }

    @Override
    protected boolean isTargetEditable(QuestionBlock<?> q) {
        // Editable when the survey is unlocked, or when it is locked but still reports itself
        // editable.
        return !q.getSurvey().isLocked() || q.getSurvey().isEditable();
    }

    @Override
    protected String validateSingleDrop(QuestionBlock<?> target, ItemPath item, TransferHandler.TransferSupport support) {
        Survey cat = target.getSurvey();

        Item<?> element = item.getItem();

        if (!element.getSurvey().equals(cat)) {
            // kein Ziehen zwischen Katalogen erlauben

            return "DO NOT ALLOW DROP - NO REASON DISPLAYED";
        }

        Context2 inTarget = target.getContext();
        Context2 inSel = element.getContext();

        // A non-null context means the dragged item is an indicator. The target must then be at
        // catalog level, with no context, and the drop index at or above the minimum; for example,
        // with a minimum of 2, a drop at index 1 is rejected.
        if (inSel != null) {
            // Indikator ziehen

            int targetPos = getDropChildIndex(support);
            logger.log(Level.FINE, "Drop index is " + targetPos);

            int min = cat.getMinDropIndex();
            logger.log(Level.FINE, "Min drop index is " + min);

            if (inTarget != null || inSel.isLocked() || targetPos < min) {
                return "DO NOT ALLOW DROP - NO REASON DISPLAYED";
            }

            return null;
        }
        else if (inTarget != null && !inTarget.isLocked()) {
            // Frage ziehen

            AbstractQuestion<?> q = element.getQuestion();

            if (q != null && q.isLinked() && !inTarget.accepts(q)) {
                return null;
            }
        }

        return "DO NOT ALLOW DROP - NO REASON DISPLAYED";
    }

    @Override
    protected int getTransferType() {
        return 8;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport drop) {
        if (!canImport(drop)) {
            return false;
        }

        // The index is read once and incremented after each indicator, so several indicators land
        // in a row; dropping two at index 3 places them at 3 and 4.
        int targetPos = getDropChildIndex(drop);

        ItemPath targIp = getDropTarget(drop);
        Item<?> target = targIp.getItem();
        Context2 inTarget = target.getContext();

        // holen Transfer-Liste
        List<ItemPath> inSelList = getTransferredNodes(drop);
        // Bitwise test of the drop action, where false means a move. The variable is shared across
        // iterations, so once it is cleared below for a question it stays false for every later
        // element.
        boolean copy = (drop.getDropAction() & TransferHandler.COPY) == TransferHandler.COPY;

        for (ItemPath pathItem : inSelList) {
            Item<?> inSel = pathItem.getItem();
            Context2 inSelContext = inSel.getContext();

            if (inSelContext != null) {
                // Indikator verschieben oder kopieren

                if (inTarget != null) {
                    throw new IllegalStateException("Target must not be an indicator.");
                }
                else if (inSelContext.isLocked()) {
                    throw new IllegalStateException("Element is not a real indicator");
                }

                Survey cat = target.getSurvey();

                if (copy) {
                    // kopieren
                    logger.log(Level.FINE, "Copying indicator " + inSelContext.getLabel() + " to pos " + targetPos);
                    // The copy replaces inSelContext so that the node lookup below finds the new
                    // indicator rather than the source.
                    inSelContext = inSelContext.copyInto(null, cat);
                    cat.insertContext(targetPos++, inSelContext);
                }
                else {
                    // verschieben
                    logger.log(Level.FINE, "Moving indicator " + inSelContext.getLabel() + " to pos " + targetPos);
                    cat.moveContext(inSelContext, targetPos++);
                }

                // expand new Node
                DefaultMutableTreeNode indNode = treeModel.findNode(inSelContext, cat);
                treeModel.selectNodeExpanding(indNode, true);

                continue;
            }

            // Question branch: the drop target must be an indicator.
            if (inTarget == null) {
                throw new IllegalStateException("Target has to be an indicator.");
            }

            AbstractQuestion<?> q = inSel.getQuestion();

            if (q == null) {
                throw new IllegalStateException("Element is not a question");
            }

            if (!q.isLinked()) {
                throw new IllegalStateException("Question is not a indicator question");
            }

            // The question is attached to the target first; for a move it is then detached from
            // the indicator its tree node sat under. A locked target turns the operation into a
            // move.
            inTarget.attachQuestion(q, true, true);
            copy &= !inTarget.isLocked();

            if (!copy) {
                // beim Verschieben aus dem bisherigen Indikator entfernen
                ItemPath qPath = pathItem;

                // The former indicator is taken from the dragged path's parent node. The cast to
                // Context2 throws ClassCastException if that parent does not hold an indicator.
                DefaultMutableTreeNode infSel = (DefaultMutableTreeNode) qPath.getTreePath().getParentPath().getLastPathComponent();

                Context2 inf = (Context2) infSel.getUserObject();

                // A locked former indicator keeps the question.
                if (!inf.isLocked()) {
                    inf.detachQuestion(q, true, true);
                }
            }
        }

        // Checked once after the loop and only for a question drop target; it warns but does not
        // undo the drop.
        if (inTarget != null && inTarget.containsMixedBlocks()) {
            SwingHelpers.showErrorDialog("Warnung", "Der Indikator enthält jetzt Fragen aus wiederholenden Lehrendenblöcken und solche, die sich auf alle Lehrenden gemeinsam beziehen. Das ist in den allermeisten Fällen nicht sinnvoll, wir empfehlen, dafür zwei getrennte Indikatoren anzulegen.");
        }

        return true;
    }

    @Override
    protected void onDragStart(List<ItemPath> elements) {
        // Removals are collected in a second list so the loop does not change the list it
        // iterates; an item added twice is still removed only once.
        List<ItemPath> removes = new ArrayList<ItemPath>();

        for (ItemPath cur : elements) {
            Item<?> element = cur.getItem();
            Context2 inElement = element.getContext();
            AbstractQuestion<?> q = element.getQuestion();

            if (q == null && inElement == null) {
                removes.add(cur);
                continue;
            }

            if (q != null && !q.isLinked()) {
                removes.add(cur);
            }

            if (inElement != null && inElement.isLocked()) {
                removes.add(cur);
            }
        }

        elements.removeAll(removes);
    }
}
