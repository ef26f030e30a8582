/*
 * Public face of AssignmentPanel2: the constructors pass everything through unchanged, and
 * addChangeListener adapts a ValueChangeListener to the panel's selection listener by method
 * reference.
 */
package SourceFile;

import java.util.List;

/**
 * Two lists side by side: the items to choose from and the chosen ones, moved between them by
 * buttons, drag and drop or double click. The work is done by {@link AssignmentPanel2}.
 */
public class SelectableList<T extends Comparable<? super T>> extends AssignmentPanel2<T> {

    /**
     * @param allItems  the items to choose from; none is chosen at the start
     * @param leftFirst whether the items to choose from are shown on the left
     * @param mode      how the chosen items are ordered
     */
    public SelectableList(List<T> allItems, boolean leftFirst, AssignmentMode mode) {
        super(allItems, leftFirst, mode);
    }

    public SelectableList(List<T> allItems, List<T> selectedItems, boolean leftFirst, AssignmentMode mode) {
        super(allItems, selectedItems, leftFirst, mode);
    }

    /**
     * Adds a listener that hears each change of the chosen items.
     */
    public void addChangeListener(ValueChangeListener l) {
        // A null listener is skipped, because building the method reference on a null receiver
        // would throw right here.
        if (l != null) {
            addSelectionListener(l::valueChanged);
        }
    }
}
