package SourceFile;

/**
 * Gives access to the current selection of a view, for the actions and tabs that work on it.
 *
 * @param <T> type of the selection
 */
public interface SelectionSource<T> {

    /**
     * @return the current selection
     */
    T getSelection();

    /**
     * @return how many items are selected
     */
    int getSelectionCount();
}
