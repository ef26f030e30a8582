package SourceFile;

/**
 * Callback for a view that needs refreshing.
 * Callback with no arguments; ViewOptionsMenu passes it on to the report dialog.
 */
public interface RefreshListener {

    void refresh();

}
