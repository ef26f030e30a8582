/*
 * Holds question catalogs in two lists, split by whether each catalog is archived at the moment it
 * is added, with each catalog wrapped in a CatalogVersion together with an index. Every change
 * calls markChanged on the affected catalogs and clears the joined-name strings that getNames
 * builds lazily. Readers get new lists, with primary entries ahead of secondary ones.
 */
package SourceFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import one.util.streamex.StreamEx;

public class RecipientList implements Serializable {
    private final ArrayList<CatalogVersion> primaryItems;
    private final ArrayList<CatalogVersion> secondaryItems;

    /**
     * Transient, so after deserialization both are null and getNames simply rebuilds them.
     */
    private transient String cachedNames;
    private transient String cachedAllNames;

    RecipientList() {
        this.primaryItems = new ArrayList<>();
        this.secondaryItems = new ArrayList<>();
    }

    public void add(FragenkatalogQuestionCatalog catalog) {
        // -1 is the index used when none is given; addAt also turns a null index into -1.
        addAt(catalog, -1);
    }

    void addAt(FragenkatalogQuestionCatalog catalog, Integer index) {
        index = index == null ? -1 : index;
        // The archived state at the time of adding decides the list; archiving a catalog later
        // does not move its entry.
        if (catalog.isArchived()) {
            secondaryItems.add(new CatalogVersion(catalog, index));
        } else {
            primaryItems.add(new CatalogVersion(catalog, index));
        }
        catalog.markChanged();
        invalidateCache();
    }

    public void removeAll(List<FragenkatalogQuestionCatalog> catalogs) {
        // Removes every entry whose catalog equals one in the given list, from both lists.
        primaryItems.removeIf(entry -> catalogs.contains(entry.getCatalog()));
        secondaryItems.removeIf(entry -> catalogs.contains(entry.getCatalog()));
        for (FragenkatalogQuestionCatalog catalog : catalogs)
            catalog.markChanged();
        invalidateCache();
    }

    private void invalidateCache() {
        this.cachedNames = null;
        this.cachedAllNames = null;

    }

    public List<FragenkatalogQuestionCatalog> getPrimary() {
        return StreamEx.of(new LinkedList<>(primaryItems)).map(CatalogVersion::getCatalog).toList();
    }

    public List<FragenkatalogQuestionCatalog> getSecondary() {
        return StreamEx.of(new LinkedList<>(secondaryItems)).map(CatalogVersion::getCatalog).toList();
    }

    public ArrayList<FragenkatalogQuestionCatalog> getAll() {
        ArrayList<FragenkatalogQuestionCatalog> all = new ArrayList<>(getPrimary());
        all.addAll(getSecondary());
        return all;
    }

    public List<CatalogVersion> getEntries() {
        ArrayList<CatalogVersion> result = new ArrayList<>(primaryItems);
        result.addAll(secondaryItems);
        return result;
    }

    public void clear() {
        primaryItems.forEach(entry -> entry.getCatalog().markChanged());
        secondaryItems.forEach(entry -> entry.getCatalog().markChanged());
        primaryItems.clear();
        secondaryItems.clear();
        invalidateCache();
    }

    public String getNames(boolean all) {
        // The primary names are joined with ", ", e.g. catalogs A and B give "A, B"; an empty
        // primary list gives "".
        if (cachedNames == null) {
            List<FragenkatalogQuestionCatalog> curCatalogs = getPrimary();
            StringBuilder names = new StringBuilder();
            boolean first = true;
            for (FragenkatalogQuestionCatalog cat : curCatalogs) {
                if (first)
                    first = false;
                else
                    names.append(", ");
                names.append(cat.getName7());
            }
            cachedNames = names.toString();
        }

        // Archived names are appended after the primary ones: primary A, B plus archived C give
        // "A, B, C". If there are no primary names, the isEmpty flag suppresses the leading comma,
        // so the result is just "C".
        if (all) {
            if (cachedAllNames == null) {
                List<FragenkatalogQuestionCatalog> archivedCatalogs = getSecondary();
                StringBuilder namesSB = new StringBuilder(cachedNames);
                boolean isEmpty = namesSB.isEmpty();
                for (FragenkatalogQuestionCatalog arch : archivedCatalogs) {
                    if (isEmpty)
                        isEmpty = false;
                    else
                        namesSB.append(", ");
                    namesSB.append(arch.getName7());
                }
                cachedAllNames = namesSB.toString();
            }
            return cachedAllNames;
        }

        return cachedNames;
    }

    /**
     * Returns the index among the regular catalogs, else among the archived ones.
     * -1 means the catalog is not part of this list.
     */
    public int indexOf2(FragenkatalogQuestionCatalog cat) {
        // Returns the index in the primary list if the catalog is there, otherwise its index in
        // the secondary list, so the same number can mean a position in either list.
        int i = getPrimary().indexOf(cat);
        if (i > -1)
            return i;
        return getSecondary().indexOf(cat);
    }
}
