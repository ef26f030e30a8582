/*
 * Abstract table model for keyed, switchable items that shows no cell values for rows whose key is
 * null and reports itself switched on only when all of its items are.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

public abstract class FilteredTableModel<T extends KeyedEntity<?> & Switchable> extends AbstractDataTableModel<T> {

    protected FilteredTableModel() {
    }

    protected FilteredTableModel(boolean readOnly) {
        super(readOnly);
    }

    @Override
    protected void onRowUpdated(T value) {
        if (value != null) value.isClosed();
    }

    @Override
    public boolean isSwitchedOn() {
        // An empty item list yields true.
        for (Switchable item : getItems()) {
            if (!item.isSwitchedOn()) return false;
        }
        return true;
    }

    protected abstract List<T> getItems();

    @Override
    public Object getValueAt(int row, int column) {
        T t = getRowObject(row);
        Object id = t.getKey();
        // A row without a key shows null in every column instead of the inherited value.
        if (id== null) return null;
        return super.getValueAt(row, column);
    }

    @Override
    public void setItems(Collection<T> items) {
        // Filters the given collection in place, so that collection must allow removal.
        items.removeIf(t -> t.getKey() == null);
    }
}
