/*
 * Keeps the items of ObservableListModel in sorted order. The constructors sort the initial list,
 * add2 puts each new item at the place found by binary search, and setComparator re-sorts when the
 * ordering changes. With no comparator the items' natural ordering is used, because the
 * Collections methods treat a null comparator that way. Inserting at a caller-chosen position
 * through insert is refused, while the parent's addAll goes through the overridden add2 and stays
 * sorted.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public class SortedListModel<T extends Comparable<? super T>> extends ObservableListModel<T> {
    private static final Logger logger = Logger.getLogger(SortedListModel.class.getName());

    private Comparator<? super T> comparator;

    public SortedListModel() {
        super(new ArrayList<T>());
    }

    public SortedListModel(List<T> initial) {
        super(initial);
        this.sort();
    }

    public SortedListModel(List<T> initial, Comparator<? super T> comparator) {
        super(initial);
        this.comparator = comparator;
        this.sort();
    }

    @Override
	public int insert(@SuppressWarnings("unused") int position, @SuppressWarnings("unused") T obj,
        @SuppressWarnings("unused") boolean fireEvents) {
        throw new IllegalStateException(
            "Can't insert an object on a fixed position and keeping the list sorted\n" +
                "Use add(T) instead."
        );
    }

    @Override
	public int add2(T entry, boolean fireEvents) {
        synchronized(items) {
            // On a miss, binarySearch returns -(insertion point) - 1, which is converted back
            // here; on a hit the item goes in at the found index. Example: adding 4 to [1, 3, 5]
            // returns -3, so the position is 2.
            int position = Collections.binarySearch(this.items, entry, this.comparator);
            if(position < 0) {
                position = -position -1;
            }
            return insertItem(position, entry, fireEvents);
        }
    }

    public void setComparator(Comparator<? super T> comparator) {
        // The same comparator instance, or an equal one, leaves the order untouched. Setting null
        // after a comparator re-sorts by natural order.
        if(this.comparator == comparator) {
            return;
        }

        if(this.comparator != null && this.comparator.equals(comparator)) {
            return;
        }

        this.comparator = comparator;
        // Re-sorting fires no listener event; refresh or notifyChanged can announce the change.
        this.sortItems(comparator);
    }

    private void sort() {
        sortItems(this.comparator);
    }

    private void sortItems(Comparator<? super T> comparator) {
        synchronized(items) {
            Collections.sort(this.items, comparator);
        }
    }

    public boolean contains(Object aObj) {
        if(items.contains(aObj)) {
            return true;
        }
        return false;
    }

    public void clearAll() {
        clear();
    }

    /**
     * @return a copy of the items in their order
     */
    public List<T> getItems() {
        return snapshot();
    }

    public List<T> getSchemas() {
        return snapshot();
    }

    /**
     * Tells the listeners that the items may have changed.
     */
    public void refresh() {
        fireContentsChanged();
    }

    public void notifyChanged() {
        fireContentsChanged();
    }

    /**
     * Adds the item at its sorted place.
     *
     * @return its index
     */
    public int addSchema(T item, boolean fireEvents) {
        return add2(item, fireEvents);
    }

    public int indexOfSchema(T item) {
        return indexOf(item);
    }

    /**
     * @return the removed item, or null if the list did not hold it
     */
    public T removeSchema(T item, boolean fireEvents) {
        return remove(item, fireEvents);
    }
}
