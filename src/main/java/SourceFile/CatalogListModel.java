/*
 * Swing list model over its own ordered copy of survey catalogs. It fires list events for each
 * change and forwards add, remove and reorder notices to registered CatalogListeners. Moves,
 * inserts and removals change the internal list and fire the matching interval event; bulk changes
 * go through refresh, which fires one whole-range change and a catalogsChanged notice.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;

public class CatalogListModel extends AbstractListModel<Survey> {
    private static final Logger log = Logger.getLogger(CatalogListModel.class.getName());
    private List<Survey> catalogs = new ArrayList<Survey>();
    private Set<CatalogListener> listeners = new HashSet<CatalogListener>();

    public void setCatalogs(List<Survey> catalogs) {
        log.log(Level.FINE, "Setting catalogs: " + catalogs);

        // A null list is rejected rather than treated as empty.
        if (catalogs == null) throw new IllegalArgumentException("Catalogs must not be null");

        // Fires over the old range and then over the new one, so views see both the outgoing and
        // the incoming size; for an empty list the range end is -1.
        fireContentsChanged(this, 0, this.catalogs.size() - 1);
        // The list is copied, so later changes to the caller's list do not reach the model.
        this.catalogs = new ArrayList<Survey>(catalogs);
        fireContentsChanged(this, 0, catalogs.size() - 1);
    }

    @Override
    public Survey getElementAt(int index) {
        return getCatalog(index);
    }

    @Override
    public int getSize() {
        return catalogs.size();
    }

    public Survey getCatalog(int index) {
        // An out-of-range index yields null instead of an exception.
        try {
            return catalogs.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public void moveCatalog(Survey catalog, int newIndex) {
        int index = catalogs.indexOf(catalog);
        if (index < 0) {
            log.log(Level.SEVERE, "Catalog not found.");
            return;
        }

        // newIndex counts positions before removal, and taking the catalog out of a lower slot
        // shifts everything above it down by one. With four catalogs, moving index 1 to 3 gives 2,
        // which places it just before the catalog that was at 3.
        if (index < newIndex) newIndex--;

        // A target past the end is clamped to the last slot.
        if (newIndex > catalogs.size() - 1)
            newIndex = catalogs.size() - 1;

        log.log(Level.FINE, "old: " + index + " new: " + newIndex);

        // When the position is unchanged, nothing is fired and no listener is told.
        if (index == newIndex) return;
        catalogs.remove(catalog);
        fireIntervalRemoved(this, index, index);
        catalogs.add(newIndex, catalog);
        fireIntervalAdded(this, newIndex, newIndex);

        notifyListeners();

    }

    public void notifyListeners() {
        for (CatalogListener listener : listeners) {
            listener.catalogsChanged();
        }
    }

    private void notifyCatalogAdded(Survey catalog) {
        for (CatalogListener listener : listeners) {
            listener.catalogAdded(catalog);
        }
    }

    private void notifyCatalogRemoved(Survey catalog) {
        for (CatalogListener listener : listeners) {
            listener.catalogRemoved(catalog);
        }
    }

    public void addListener(CatalogListener listener) {
        this.listeners.add(listener);
    }


    /**
     * Adds a catalog at the end.
     *
     * @param catalog catalog to add
     */
    public void addCatalog(Survey catalog) {
        this.insertCatalog(catalog, catalogs.size());
    }

    public void insertCatalogAfter(Survey catalog, Survey newCatalog) {
        // Inserts catalog directly after newCatalog; if newCatalog is absent, indexOf gives -1 and
        // the catalog goes to the front.
        this.insertCatalog(catalog, catalogs.indexOf(newCatalog) + 1);
    }

    public void insertCatalog(Survey catalog, int position) {
        catalogs.add(position, catalog);
        fireIntervalAdded(this, position, position);
        notifyCatalogAdded(catalog);
    }

    public void removeCatalog(Survey catalog) {
        int index = catalogs.indexOf(catalog);

        catalogs.remove(index);
        fireIntervalRemoved(this, index, index);
        notifyCatalogRemoved(catalog);
    }

    public List<Survey> getCatalogs() {
        return catalogs;
    }


    /**
     * Call if catalogs change.
     */
    public void refresh() {
        fireContentsChanged(this, 0, catalogs.size() - 1);
        notifyListeners();
    }

    /**
     * Replaces the specified catalogs.
     *
     * @param catalogsTmp2 catalogs to be replaced
     * @param catalogsTemp catalogs to insert
     */
    public void replaceCatalogs(ArrayList<Survey> catalogsTmp2, ArrayList<Survey> catalogsTemp) {
        // Pairs the two lists by position: the i-th old catalog is replaced in its own slot by the
        // i-th new one, and one combined refresh is fired at the end.
        for (int i = 0; i < catalogsTmp2.size(); i++) {
            Survey oldCatalog = catalogsTmp2.get(i);

            int index = catalogs.indexOf(oldCatalog);
            catalogs.remove(index);
            catalogs.add(index, catalogsTemp.get(i));
        }

        refresh();
    }
}
