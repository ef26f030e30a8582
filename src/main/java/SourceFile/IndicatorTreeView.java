/*
 * Tree view that lists each catalog's indicators with their questions and an optional end element,
 * for reordering indicators and assigning questions by drag and drop. createNode builds this
 * two-level tree directly from the catalog's contexts rather than from its child elements.
 * insertElements adds single nodes later, taking the position from the catalog's context order or
 * the indicator's item order. onResult only refreshes the nodes showing a changed item.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.DropMode;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 *
 * Reihenfolge-Sicht auf die Indikatoren in einem Katalog.
 *
 * Erlaubt das Umsortieren nur innerhalb eines Katalogs.
 *
 * Erlaubt Drag'n'Drop Vergabe von Fragen an Indikatoren
 */

public class IndicatorTreeView extends BaseTree {

    private static final Logger logger = Logger.getLogger(IndicatorTreeView.class.getName());

    public IndicatorTreeView(ElementController<?> panel, CatalogPerspective pers, boolean droppable) {
        super(panel);

        if (pers != null) {
            setElements(pers.getCatalogs());
        }

        configureDragAndDrop(droppable, pers);
    }

    /**
     * Only with droppable true does the tree get an IndicatorDropHandler and insert-mode drops.
     */
    void configureDragAndDrop(boolean droppable, CatalogPerspective pers) {
        if (droppable) {
            getTree().setTransferHandler(new IndicatorDropHandler(this));
            getTree().setDragEnabled(true);
            getTree().setDropMode(DropMode.INSERT);
        }
    }

    /**
     * Also used by createCellRenderer, so both return a new QuestionCellPainter on each call.
     */
    public ElementRenderer createCellPainter() {
        return new QuestionCellPainter();
    }

    @Override
    public DefaultMutableTreeNode createNode(QuestionBlock<?> pivotElement) {
        // Only elements for which asSurvey yields a catalog can be roots; a null result throws.
        Survey catalog = pivotElement.asSurvey();

        if (catalog == null) {
            throw new IllegalArgumentException("rootElement must be a question catalog.");
        }

        DefaultMutableTreeNode nCat = new DefaultMutableTreeNode(pivotElement);

        for (Context2 ind : catalog.getContexts()) {
            // Indikator zum Baum hinzufügen
            DefaultMutableTreeNode nInd = new DefaultMutableTreeNode(ind);

            // Fragen zum Baum hinzufügen
            Iterable<AbstractQuestion<?>> filteredQuestions = ind.getQuestions();
            // Question and end-element nodes are leaves, while indicator nodes keep the default of
            // allowing children.
            for (AbstractQuestion<?> f : filteredQuestions) {
                DefaultMutableTreeNode qNode = new DefaultMutableTreeNode(f);
                qNode.setAllowsChildren(false);

                // Frage zum Indikator hinzufügen
                nInd.add(qNode);
            }

            // The end element, if any, is appended after all questions, so it is always the
            // indicator's last child.
            EndOfQuestionBlockElement end = ind.getEndElement();
            if (end != null) {
                DefaultMutableTreeNode endNode = new DefaultMutableTreeNode(end);
                endNode.setAllowsChildren(false);
                nInd.add(endNode);
            }

            // Indikator zum Katalog hinzufügen
            nCat.add(nInd);
        }

        return nCat;
    }

    @Override
    public int getFlags() {
        return 8;
    }

    @Override
    public void onResult(Item<?> q, QuestionBlock<?> parent) {
        // Every node showing q is refreshed without rebuilding the structure; a null list means
        // there is nothing to update.
        List<DefaultMutableTreeNode> nodes = findNodes(q, null, false);
        if (nodes == null) return;

        for (DefaultMutableTreeNode node : nodes) {
            getModel().nodeChanged(node);
        }
    }

    @Override
    public void insertElements(QuestionBlock<?> parent, QuestionBlock<?> rootElement, Item<?> toInsert, Integer sourceFlag, Integer... mask) {
        // Items that the filter rejects for this source flag and mask are ignored.
        if (!matchesFilter(toInsert, sourceFlag, mask)) return;

        DefaultMutableTreeNode parentNode = findNode(parent, rootElement);

        if (parentNode == null) return;

        // -1 marks an unknown position; if it is still -1 after the branches, nothing is inserted.
        int index = -1;
        DefaultMutableTreeNode endNode = null;

        // An indicator inserted into a catalog takes its position from the catalog's context order
        // and gets a fresh end node. A question inserted under an indicator takes its position
        // from the indicator's item order for this view's flags.
        if (parent.isGroup() && toInsert.hasContext()) {
            // Indikator in Katalog

            Context2 indicator = toInsert.getContext();
            index = parent.asSurvey().indexOfContext(indicator);

            EndOfQuestionBlockElement end = indicator.getEndElement();
            if (end != null) {
                endNode = new DefaultMutableTreeNode(end);
                endNode.setAllowsChildren(false);
            }
        }
        else if (parent.hasContext()) {
            // Frage in Indikator

            index = parent.getContext().indexOfItem(toInsert, getFlags());
        }

        if (index != -1) {
            DefaultMutableTreeNode node = insertNode(parentNode, toInsert, index);

            // The end node is added to the freshly inserted indicator node.
            if (endNode != null) {
                node.add(endNode);
            }
        }
    }

    @Override
    public TreeCellRenderer createCellRenderer() {
        return createCellPainter();
    }
}
