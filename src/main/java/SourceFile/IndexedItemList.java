package SourceFile;

import java.util.List;

/**
 * Action groups panel that keeps the height it is given.
 */
public class IndexedItemList<T> extends ActionGroupsPanel {

    /**
     * Creates the panel.
     *
     * @param items the items
     * @param listener the listener
     * @param view the owning view
     */
    public IndexedItemList(List items, ActionFinishedListener listener, BasePanel view) {

        super(items, listener, view);
    }

    /**
     * Returning the preferred size unchanged turns off any height clamping by the superclass.
     */
    @Override
    protected int clampHeight(int preferredSize) {
        return preferredSize;
    }
}
