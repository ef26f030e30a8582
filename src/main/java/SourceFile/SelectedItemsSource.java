/*
 * Adapts a BasePanel to SelectionSource by forwarding every call. Selection and count are
 * therefore read from the panel at call time and never stored here, and getSelection returns
 * exactly what getSelectedItems returns.
 */
package SourceFile;

import java.util.List;

/** Zugriff auf die aktuelle Auswahl einer BasePanel. */
class SelectedItemsSource<T> implements SelectionSource<List<T>> {
    private final BasePanel<T> source;

    SelectedItemsSource(BasePanel<T> tableView) {
        this.source = tableView;
    }

    public List<T> getSelectedItems() {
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
    public List<T> getSelection() {
        return getSelectedItems();
    }
}
