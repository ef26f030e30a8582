package SourceFile;

/**
 * Callback for a view that needs refreshing.
 */
interface RefreshListener {

    void refresh();

}
