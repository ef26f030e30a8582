package SourceFile;

import java.util.List;

/** Zugriff auf die aktuelle Auswahl einer BasePanel. */
class SelectedItemsSource implements SelectionSource {
    /**
     * Passes every call on to the view, so results always reflect its current selection.
     */
    private final BasePanel source;

    SelectedItemsSource(BasePanel tableView) {
        this.source = tableView;
    }

    public List getSelectedItems() {
        return source.getSelectedItems();
    }

    @Override
    public int getSelectionCount() {
        return source.getSelectedCount();
    }

    /**
     * Liefert die aktuelle Auswahl.
     */
    @Override
    public Object getSelection() {
        // The selection is returned as the list of selected items.
        return getSelectedItems();
    }
}
