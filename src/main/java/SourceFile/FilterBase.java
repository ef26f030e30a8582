/*
 * Base for row filters over data table models keyed by row index; subclasses supply the name,
 * setup and filter component, and default to enabled and visible.
 */
package SourceFile;

import javax.swing.RowFilter;

public abstract class FilterBase<T> extends RowFilter<AbstractDataTableModel<T>, Integer> {

    protected abstract String getFilterName();

    public void reset() {
    }

    public boolean isEnabled() {
        return true;
    }

    protected abstract void initialize();

    public boolean isVisibleByDefault() {
        return true;
    }

    protected abstract ScrollablePanel createFilterComponent();
}
