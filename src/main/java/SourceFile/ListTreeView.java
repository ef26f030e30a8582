/*
 * Reorderable tab that loads the context's catalogs, uses ListCellPainter for drag and drop, and
 * filters with flags 512, the same value that handler reports as its transfer type.
 */
package SourceFile;

import java.util.logging.Logger;

public class ListTreeView extends AbstractReorderableTab {

    private static final Logger logger = Logger.getLogger(ListTreeView.class.getName());

    public ListTreeView(ElementController<?> panel, SurveyContext pers) {
        super(panel, pers);

        if (pers != null) {
            setElements(pers.getCatalogs());
        }
    }

    @Override
    protected AbstractTreeTransferHandler installMouseListener() {
        return new ListCellPainter(this);
    }

    @Override
    public int getFlags() {
        return 512;
    }
}
