/*
 * Keeps a list of catalog pages in step with the tabs of one tabbed pane, so that tab i always
 * shows tables.get(i). A change listener maps the selected tab to the current page. setCatalogs
 * rebuilds both the list and the tabs from the catalog list, and wires each page's row selection
 * to the host's enable call. getItems hands the current page's selected rows to the actions, and
 * reset should run before that so that pending cell edits are committed.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Model of a catalog view: one {@link CatalogPage} per catalog shown, each on its own tab.
 * Subclasses say which page a catalog gets.
 */
public abstract class CatalogModel<T> {

    private final ElementController<?> host;
    protected final List<CatalogPage<T>> tables = new ArrayList<>();
    protected CatalogPage<T> currentTable;
    private final JTabbedPane component = new JTabbedPane();

    protected CatalogModel(ElementController<?> host) {
        this.host = host;
        // The page on the selected tab is the current one.
        component.addChangeListener(event -> {
            int index = component.getSelectedIndex();
            // removeAll fires its events after tables has been cleared, with an index of -1 or
            // past the end of the list, and these events are skipped. tables is filled before
            // addTab, so the events from adding tabs find their page.
            if (index >= 0 && index < tables.size()) {
                currentTable = tables.get(index);
            }
        });
    }

    protected abstract CatalogPage<T> createPage(Survey catalog);

    /**
     * Replaces the pages with one page per catalog; null shows none. Pages of a read-only host
     * cannot be edited.
     */
    public void setCatalogs(List<Survey> catalogs) {
        // Each new page is created while the previous pages are still known, so a page may take
        // over the state of the current one; only then are the old ones dropped.
        List<CatalogPage<T>> pages = new ArrayList<>();
        if (catalogs != null) {
            for (Survey catalog : catalogs) {
                CatalogPage<T> page = createPage(catalog);
                if (host.isReadOnly()) {
                    page.getModel().setEditable(false);
                }
                // The host's toolbar follows the rows selected, as a tree view's follows its tree.
                page.table.getSelectionModel().addListSelectionListener(event -> host.enable());
                pages.add(page);
            }
        }
        // The current page is dropped before the tabs go, so no lookup during the swap reaches a
        // stale page.
        currentTable = null;
        tables.clear();
        component.removeAll();
        tables.addAll(pages);
        for (int i = 0; i < pages.size(); i++) {
            // pages was built from catalogs in the same order, so index i names the tab of its own
            // page. With null catalogs, pages is empty and catalogs is never read.
            component.addTab(catalogs.get(i).getName(), pages.get(i));
        }
        // Set explicitly, so the first page is current even if no change event chose it.
        currentTable = tables.isEmpty() ? null : tables.get(0);
        component.revalidate();
        component.repaint();
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Ends a running cell edit on each page, so its value reaches the model; the pages and their
     * selection stay (the views call it before an action reads the selection, see
     * {@link ElementController#getEditedValue()}).
     */
    public void reset() {
        for (CatalogPage<T> page : tables) {
            if (page.table != null && page.table.getCellEditor() != null) {
                page.table.getCellEditor().stopCellEditing();
            }
        }
    }

    /**
     * The rows selected on the current page, which the views' actions take.
     */
    public List<T> getItems() {
        // Gives a fresh empty list when no catalog is shown, so callers never get null.
        return currentTable == null ? new ArrayList<>() : currentTable.getSelectedItems();
    }
}
