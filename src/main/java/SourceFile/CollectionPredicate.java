/*
 * Lets one test reach every helper through a chain of defaults: accept calls matches, matches
 * calls isOutOfRange, and isOutOfRange answers false. Overriding any link therefore redefines the
 * links above it, and isMissingValue ends in accept as well. The helpers either only read the
 * collection or delete the matching items through its iterator.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A test on single items, with helpers that apply it to whole collections. A subclass defines the
 * test by overriding {@link #matches}, or one of its other names {@link #accept} and
 * {@link #isOutOfRange}; every helper goes through {@link #accept}, so each of them sees the test.
 * A subclass that can explain why an item matched overrides {@link #describe} and
 * {@link #describeAll}.
 *
 * @param <T> type of the tested items
 */
public abstract class CollectionPredicate<T> {

    /**
     * @return whether the item matches; by default the answer of {@link #isOutOfRange}
     */
    public boolean matches(T item) {
        return isOutOfRange(item);
    }

    /**
     * @return whether the item matches; by default the answer of {@link #matches}
     */
    public boolean accept(T item) {
        return matches(item);
    }

    /**
     * The test under the name that value range checks use. A predicate that overrides none of
     * the three names matches no item.
     */
    public boolean isOutOfRange(T item) {
        // An override of this method must not call accept or matches unless those are overridden
        // too, because they default back to this method and the calls would recurse until the
        // stack overflows.
        return false;
    }

    /**
     * The test under the name that missing value checks use: whether the item counts as no
     * value; by default the answer of {@link #accept}.
     */
    public boolean isMissingValue(T item) {
        return accept(item);
    }

    /**
     * @return why the item matched, or null when there is nothing to tell
     */
    public String describe(T item) {
        return null;
    }

    /**
     * @return why the items matched, or null when there is nothing to tell
     */
    public String describeAll(List<T> items) {
        return null;
    }

    /**
     * @return whether at least one item matches
     */
    public boolean containsMatch(Collection<? extends T> items) {
        // Stops at the first match, and answers false for an empty collection.
        for (T item : items) {
            if (accept(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether every item matches; true for an empty collection
     */
    public boolean allMatch2(Collection<? extends T> items) {
        for (T item : items) {
            // Stops at the first item that fails the test.
            if (!accept(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as {@link #allMatch2}.
     */
    public boolean allEmpty(Collection<? extends T> items) {
        return allMatch2(items);
    }

    /**
     * Same as {@link #allMatch2}.
     */
    public boolean isOnlyEmpty(Collection<? extends T> items) {
        return allMatch2(items);
    }

    /**
     * @return the items that match, in the collection's order
     */
    public List<T> selectAll(Collection<? extends T> items) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (accept(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Removes the matching items from the collection.
     *
     * @return the removed items, in the collection's order
     */
    public List<T> apply(Collection<? extends T> items) {
        List<T> removed = new ArrayList<>();
        // Removal goes through the iterator, so the collection must support Iterator.remove; an
        // unmodifiable one throws UnsupportedOperationException. For example, [1, 5, 9] with a
        // test for values above 4 is left as [1], and [5, 9] is returned.
        for (Iterator<? extends T> it = items.iterator(); it.hasNext(); ) {
            T item = it.next();
            if (accept(item)) {
                removed.add(item);
                it.remove();
            }
        }
        return removed;
    }

    /**
     * Removes the matching items from the collection.
     */
    public void removeMatching(Collection<? extends T> items) {
        apply(items);
    }

    /**
     * Removes the matching items from the list.
     *
     * @return the same list, now without them
     */
    public <L extends List<? extends T>> L normalizeList(L items) {
        // Returns the list that was passed in, not a copy, so calls can be chained.
        apply(items);
        return items;
    }
}
