/*
 * Builds a Swing tree view of catalog elements. The constructors load the perspective's catalogs
 * and, when asked, install a transfer handler for insert-mode drag and drop. createNode walks a
 * block's children depth first, recursing into non-inline blocks, exam parts and embedded blocks.
 * It keeps only the children that pass matchesFilter with the value from getFlags. That same value
 * is the mask of the grayed cell renderer, so a subclass that overrides getFlags changes both
 * filtering and graying.
 */
package SourceFile;

import javax.swing.DropMode;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class BaseTreeView extends BaseTree{


    /**
     * The model may be null, and the public constructor passes null for it. Catalogs are set
     * before drag and drop is configured.
     */
    protected BaseTreeView(ElementController<?> panel, CatalogPerspective pers, boolean dragEnabled, QuestionTree model) {
        super(panel, model);

        if (pers != null) {
            setElements(pers.getCatalogs());
        }

        configureDragAndDrop(dragEnabled);
    }

    public BaseTreeView(ElementController<?> panel, CatalogPerspective pers, boolean dragEnabled) {
        this(panel, pers, dragEnabled, null);
    }

    @Override
    public TreeCellRenderer createCellRenderer() {
        return new GrayedTreeCellRenderer(getFlags());
    }

    /**
     * With dragEnabled false the tree is left untouched. Subclasses choose the handler by
     * overriding installMouseListener, and INSERT mode makes drops land between rows.
     */
    void configureDragAndDrop(boolean dragEnabled) {
        if (dragEnabled) {
            getTree().setTransferHandler(installMouseListener());
            getTree().setDragEnabled(true);
            getTree().setDropMode(DropMode.INSERT);
        }
    }

    /**
     * Default handler built with true, false; ExpandableTreeView passes false, true instead.
     */
    protected AbstractTreeTransferHandler installMouseListener() {
        return new ElementTransferHandler2(this, true, false);
    }

    @Override
    public DefaultMutableTreeNode createNode(QuestionBlock<?> pivotElement) {
        DefaultMutableTreeNode res = new DefaultMutableTreeNode(pivotElement);

        // A block with no children yields a node holding just the block.
        int blockCount = pivotElement.getChildCount();

        for (int idx = 0; idx < blockCount; ++idx) {
            Item<?> child = pivotElement.getElement(idx);

            DefaultMutableTreeNode childNode;

            // An inline block is not expanded here; unless it is also an exam part or an embedded
            // block, it becomes a plain node.
            if (child.isBlock() && !child.isInlineBlock()) {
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

            // Filtered out children are omitted; only a block's node may hold children (a drop
            // onto a node needs a block, see AbstractTreeTransferHandler.getDropTargetElement).
            if (matchesFilter(child, getFlags())) {
                childNode.setAllowsChildren(child.isBlockContainer());
                res.add(childNode);
            }
        }

        return res;
    }

    @Override
    public int getFlags() {
        return 1;
    }

    public void addExpansionListener(TreeExpansionListener listener) {
        getTree().addTreeExpansionListener(listener);
    }
}
