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
                pages.add(page);
            }
        }
        reset();
        tables.addAll(pages);
        for (int i = 0; i < pages.size(); i++) {
            component.addTab(catalogs.get(i).getName(), pages.get(i));
        }
        currentTable = tables.isEmpty() ? null : tables.get(0);
        component.revalidate();
        component.repaint();
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Drops all pages.
     */
    public void reset() {
        currentTable = null;
        tables.clear();
        component.removeAll();
    }

    /**
     * The rows of all pages, page by page.
     */
    public List<T> getItems() {
        List<T> items = new ArrayList<>();
        for (CatalogPage<T> page : tables) {
            items.addAll(page.getItems());
        }
        return items;
    }
}
