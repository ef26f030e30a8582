/*
 * Base for tree views whose nodes can be reordered by drag and drop; each subclass supplies its
 * own transfer handler.
 */
package SourceFile;

import java.util.logging.Logger;

public abstract class AbstractReorderableTab extends BaseTreeView {
    private static final Logger log = Logger.getLogger(AbstractReorderableTab.class.getName());

    protected AbstractReorderableTab(ElementController<?> controller, SurveyContext owner1) {
        super(controller, owner1, true);
    }

    /**
     * Creates the transfer handler for this tree.
     *
     * @return transfer handler
     */
    @Override
    protected abstract AbstractTreeTransferHandler installMouseListener();
}
