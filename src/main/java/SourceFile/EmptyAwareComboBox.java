/*
 * Adds nothing to QuestionComboBox beyond a constructor that passes its three arguments through in
 * the same order, and a setFormatter alias.
 */
package SourceFile;

/**
 * Combo that offers an optional null item among its items, or shows a disabled placeholder when
 * it has none. The behaviour is that of {@link QuestionComboBox}, under the name the editors and
 * panels use.
 *
 * @param <T> type of the items
 */
public class EmptyAwareComboBox<T> extends QuestionComboBox<T> {

    /**
     * @param listener  told when the selection changes, may be null
     * @param nullItem  text of the item that stands for no value, null for none
     * @param emptyItem text shown when there are no items
     */
    public EmptyAwareComboBox(ValueChangeListener listener, String nullItem, String emptyItem) {
        super(listener, nullItem, emptyItem);
    }

    /**
     * Same as {@link #setItemFormatter(Formatter)}.
     */
    public void setFormatter(Formatter formatter) {
        // Forwards to the inherited setter, so whatever setItemFormatter does with a null or a
        // replaced formatter applies here too.
        setItemFormatter(formatter);
    }
}
