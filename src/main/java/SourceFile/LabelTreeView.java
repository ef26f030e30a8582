/*
 * Paper view built on LabelTreeModel, so nodes show question short labels, explanation
 * descriptions or block headings; drag and drop is always on and goes through
 * PageBreakDropHandler, with filter flags 4.
 */
package SourceFile;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Papiersicht des Katalogs; nur Seitenumbrüche und Abstände lassen sich verschieben oder kopieren.
 */
public class LabelTreeView extends BaseTreeView {

    public LabelTreeView(ElementController<?> panel, CatalogPerspective pers) {
        super(panel, pers, true, new LabelTreeModel(new DefaultTreeModel(new DefaultMutableTreeNode(),true)));
    }

    @Override
    protected AbstractTreeTransferHandler installMouseListener() {
        return new PageBreakDropHandler(this);
    }

    @Override
    public int getFlags() {
        return 4;
    }
}
