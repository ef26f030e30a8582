package SourceFile;

import de.talvano.common.Stuff;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Model that (can) tell registered listeners when it's list changes
 *
 * @param <T> The Class of object this list is handling
 */
public class ObservableListModel<T> implements ListModel<T> {
    /**
     * List model that notifies listeners held through weak references; listeners that have been
     * collected are dropped while events are being fired.
     */
    private static final Logger logger = Logger.getLogger(ObservableListModel.class.getName());

    /**
     * The list this model is managing
     */
    protected final List<T> items;

    /**
     * List of all registered listeners, held as weak references.
     */
    private final LinkedList<WeakReference<ListDataListener>> listeners = new LinkedList<WeakReference<ListDataListener>>();

    /**
     * Creates a new ObservableListModel of the specified, initial list
     * @param initial Initial list containing objects
     */
    public ObservableListModel(List<T> initial) {
        // A null initial list gives an empty model; the input is always copied, so later changes
        // to the caller's list are not seen.
        if(initial != null) {
            this.items = Collections.synchronizedList(new LinkedList<T>(initial));
        } else {
            this.items = Collections.synchronizedList(new LinkedList<T>());
        }
    }

    public int indexOf(T item) {
        return this.items.indexOf(item);
    }


    /**
     * Returns the size of the list
     * @return The size of the list
     */
    @Override
	public int getSize() {
        return this.items.size();
    }

    /**
     * The copy is made while holding the list lock, so it cannot interleave with other locked
     * mutations.
     */
    public List<T> snapshot() {
        synchronized(items) {
            return new ArrayList<T>(this.items);
        }
    }

    /**
     * Unlike removeAll, this fires no event, so attached views are not told the list is now empty.
     */
    public void clear() {
        synchronized(this.items) {
            this.items.clear();
        }
    }

    /**
     * Returns the element at the specified position in the list
     * @param index Position of the element to be returned
     * @return Element at the specified position
     */
    @Override
	public T getElementAt(int index) {
        return this.items.get(index);
    }

    /**
     * Removes all Elements from the list
     */
    public void removeAll() {
        int size;
        synchronized(this.items) {
            size = getSize();
            this.items.clear();
        }
        // The event reports the range 0 to size even though the last removed index was size-1; for
        // an empty list that gives the range 0 to 0.
        fireIntervalRemoved(0, size);
    }

    /**
     * Removes the given entry at the specified position and (optionaly) tells the listeners about the change
     * @param index Position of the element to remove in the list
     * @param fireEvents If the change should be fired to all listeners
     * @return The removed entry
     */
    public T removeAt(int index, boolean fireEvents) {
        // The removal and the event are not done under one lock, so callers that need atomicity
        // must hold the items lock themselves.
        T entry = this.items.remove(index);

        if(fireEvents) {
            fireIntervalRemoved(index, index);
        }
        return entry;
    }

    /**
     * Notifies all listeners that an interval was removed
     * @param indexStart Start-Index of the change
     * @param indexEnd End-Index of the change
     */
    public void fireIntervalRemoved(int indexStart, int indexEnd) {
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, indexStart, indexEnd);
        synchronized(this.listeners) {
            for(Iterator<WeakReference<ListDataListener>> it = this.listeners.iterator(); it.hasNext(); ) {
                ListDataListener l = it.next().get();
                if(l != null) {
                    l.intervalRemoved(e);
                } else {
                    it.remove();
                }
            }
        }
    }

    /**
     * Inserts the given object at the specified position in the list
     * @param position Position where to insert in the list
     * @param obj Object to insert in the list
     * @param fireEvents If listeners should be notified about the change
     * @return Position in the list after inserting the object
     */
    public int insert(int position, T obj, boolean fireEvents){
        return insertItem(position, obj, fireEvents);
    }

    /**
     * The returned position equals the index passed in; subclasses decide where the item goes
     * before calling this.
     */
    protected int insertItem(int position, T obj, boolean fireEvents) {
        this.items.add(position, obj);
        if(fireEvents) {
            fireIntervalAdded(position, position);
        }
        return position;
    }

    /**
     * Notifies all listeners about the inserted objects
     * @param start Start position in the list of the change
     * @param end End position in the list of the change
     */
    public void fireIntervalAdded(int start, int end) {
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, start, end);
        synchronized(this.listeners) {
            for(Iterator<WeakReference<ListDataListener>> it = this.listeners.iterator(); it.hasNext(); ) {
                ListDataListener l = it.next().get();
                if(l != null) {
                    l.intervalAdded(e);
                } else {
                    it.remove();
                }
            }
        }
    }

    public void removeIndices(int[] indices) {
        synchronized(items) {
            Stuff.removeIndices(this.items, indices);
        }
    }

    public void retainIndices(int[] indices) {
        synchronized(items) {
            Stuff.retainIndices(this.items, indices);
        }
    }

    public int add2(T obj, boolean fireEvents) {
        synchronized(items) {
            return insertItem(this.items.size(), obj, fireEvents);
        }
    }

    public void addAll(Collection<T> objs){
        synchronized(this.items) {
            // With an empty collection the sentinel values stay in place and no event is fired.
            int beginning = Integer.MAX_VALUE;
            int end = Integer.MIN_VALUE;
            // Single adds fire no events; one combined event covers the lowest to highest position
            // touched.
            for(Iterator<T> it = objs.iterator(); it.hasNext(); ) {
                int position = add2(it.next(), false);
                if(position < beginning) {
                    beginning = position;
                }
                if(position > end) {
                    end = position;
                }
            }
            if(beginning <= end) {
                fireIntervalAdded(beginning, end);
            }
        }
    }

    /**
     * Removes a given Object from the list
     * @param entry Object to remove from the list
     * @param fireEvents If listeners should be notified about the change
     * @return Object that got removed
     */
    public T remove(T entry, boolean fireEvents){
        synchronized(this.items) {
            int position = this.items.indexOf(entry);
            if(position < 0) {
                return null;
            }
            else {
                return removeAt(position, fireEvents);
            }
        }
    }

    /**
     * Registers the specified listener to be notified about list-changes
     * @param l ListDataListener to register
     */
    @Override
	public void addListDataListener(ListDataListener l){
        synchronized(this.listeners) {
            this.listeners.add(new WeakReference<ListDataListener>(l));
        }
    }

    /**
     * Deregisters the specified listener so it won't get notified about list-changes
     * @param l ListDataListener to unregister
     */
    @Override
    public void removeListDataListener(ListDataListener l){
        synchronized(this.listeners) {
            for(WeakReference<ListDataListener> ref : this.listeners){
                ListDataListener listener = ref.get();
                if(listener != null && listener.equals(l)) {
                    // The reference is only cleared here; it is unlinked from the list the next
                    // time an add or remove event is fired.
                    ref.clear();
                }
            }
        }
    }

    public void fireContentsChanged() {
        // For an empty list the range is 0 to -1. Cleared references are skipped here but not
        // removed from the list.
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, this.items.size()-1);
        synchronized(this.listeners) {
            for(WeakReference<ListDataListener> ref : listeners){
                ListDataListener l = ref.get();
                if(l != null) {
                    l.contentsChanged(e);
                } 
            }
        }
    }
}
