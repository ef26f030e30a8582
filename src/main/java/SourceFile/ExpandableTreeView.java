/*
 * Tree view with drag and drop always on, whose handler is built with false, true instead of the
 * parent's true, false; the constructor sets the perspective's catalogs again after the parent has
 * set them.
 */
package SourceFile;

import java.util.logging.Logger;

public class ExpandableTreeView extends BaseTreeView {

    private static final Logger logger = Logger.getLogger(ExpandableTreeView.class.getName());

    public ExpandableTreeView(ElementController<?> panel, CatalogPerspective pers) {
        super(panel, pers, true);

        if (pers != null) {
            setElements(pers.getCatalogs());
        }
    }

    @Override
    protected AbstractTreeTransferHandler installMouseListener() {
        return new ElementTransferHandler2(this, false, true);
    }
}
