package SourceFile;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel zur hierarchischen Sortierung der Fragen & Fragegruppen.
 * Erlaubt, Fragen in In/Exklusionsbloecke zu ziehen.
 */

public class IndicatorTreePanel extends BaseTreeView {

    /**
     * The tree model shows question numbers from the structure view.
     */
    public IndicatorTreePanel(KlausurView view, CatalogPerspective pers, boolean enableDrag) {
        super(view, pers, enableDrag, new TitleTreeModel(new DefaultTreeModel(new DefaultMutableTreeNode(),true)));
    }

    @Override
    protected boolean isScrollOnSelect() {
        return false;
    }

    @Override
    public int getFlags() {
        // Filter flags for this panel.
        return 5;
    }

    @Override
    protected AbstractTreeTransferHandler installMouseListener() {
        // The transfer handler only imports and resolves inclusion blocks as drop targets.
        return new PaperCellRenderer(this, true, false);
    }

    /**
     * Diese Methode wird überschrieben, um auch eingebettete Blöcke als Knoten zurückzuliefern und einen
     * gültigen Einschlussblock direkt durch seine Kinder zu ersetzen.
     * @param rootElement das Element, dessen Kinder in den Baum übernommen werden
     * @return ein Baum mit allen für diese Sicht relevanten Elementen
     */

    @Override
    public DefaultMutableTreeNode createNode(QuestionBlock<?> rootElement) {
        // A group with exactly two children whose first is a valid exam part is shown through that
        // exam part's children, so the inclusion block itself gets no node.
        DefaultMutableTreeNode res = new DefaultMutableTreeNode(rootElement);

        int blockCount = rootElement.getChildCount();

        // Prüfen auf einschluss-blöcke, um sie nicht anzuzeigen.

        if (rootElement.isGroup() && blockCount == 2) {
            Item<?> first = rootElement.getElement(0);

            if (first.isExamPart()) {
                ExamPart potentialSpecialBlock = first.getExamPart();

                if (potentialSpecialBlock.isValid()) {
                    // Einschlussblock gefunden, stattdessen dessen Kinder analysieren.

                    rootElement = potentialSpecialBlock;
                    // The child count is recomputed for the replaced element; the result node
                    // still holds the original group.
                    blockCount = rootElement.getChildCount();
                }
            }
        }

        for (int idx = 0; idx < blockCount; ++idx) {
            Item<?> child = rootElement.getElement(idx);

            DefaultMutableTreeNode childNode;

            // Container children are built recursively even when the filter later drops them.
            if (child.isBlock()) {
                childNode = createNode(child.getBlock());
            }
            else if (child.isExamPart()) {
                childNode = createNode(child.getExamPart());
            }
            else if (child.isEmbeddedBlock()) {
                childNode = createNode(child.getEmbeddedBlock());
            }
            else {
                childNode = new DefaultMutableTreeNode(child);
            }

            // Filtered out children are simply omitted; whether a node may hold children follows
            // isContainer.
            if (matchesFilter(child, getFlags())) {
                childNode.setAllowsChildren(child.isContainer());
                res.add(childNode);
            }
        }

        return res;
    }

    /**
     * Aktualisiert das Fragenbaum-Panel entsprechend eines neuen Fragenstatuswertes.
     * @param q die geänderte Frage
     * @param parent das Elternelement
     */
    @Override
    public void onResult(Item<?> q, QuestionBlock<?> parent) {
        // A valid exam part affects numbering, so the structure perspective is marked dirty before
        // the normal update.
        if (q.isExamPart() && q.getExamPart().isValid()) {
            // invalidate Structure Perspective to reflect inclusions
            ExamStructurePerspective.getInstance().setDirty(true);
        }

        super.onResult(q, parent);
    }

    /**
     * Because valid exam parts have no node here, searches are redirected: a valid exam part
     * parent becomes its survey, and looking up such an exam part yields its parent's node.
     */
    @Override
    public DefaultMutableTreeNode findNode(Item<?> elementToFind, QuestionBlock<?> elementToFindParent) {
        if (elementToFindParent != null && (elementToFindParent.isExamPart() && elementToFindParent.getExamPart().isValid())) {
            Survey cat = elementToFindParent.getSurvey();

            if (cat != null) {
                elementToFindParent = cat;
            }
        }

        if (elementToFind != null && ((elementToFind.isExamPart()) && elementToFind.getExamPart().isValid())) {
            // Uses the parent after it may already have been swapped for the survey.
            elementToFind = elementToFindParent;
            elementToFindParent = null;
        }

        return super.findNode(elementToFind, elementToFindParent);
    }

    @Override
    public void insertElements(QuestionBlock<?> rootElement, QuestionBlock<?> parent, Item<?> toInsert, Integer sourceFlag, Integer... mask) {
        // Only inserted questions trigger a full application refresh; other element kinds update
        // this tree only.
        super.insertElements(rootElement, parent, toInsert, sourceFlag, mask);

        if (!toInsert.isQuestion()) {
            // Strukturänderungen müssen nicht global publiziert werden

            return;
        }

        Application.refreshAll(true);
    }
}
