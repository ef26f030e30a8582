package SourceFile;

import java.util.List;

/**
 * Wraps another section and passes every call through to it unchanged, adding only the selection
 * that the section's actions work on.
 */
class ForwardingColumn<X> implements DataSection<X> {
    private final DataSection<X> delegate;
    private final SelectionSource<X> metadata;

    public ForwardingColumn(DataSection<X> delegate, SelectionSource<X> metadata) {
        this.delegate = delegate;
        this.metadata = metadata;
    }

    /**
     * The selection is never consulted by the forwarded methods; callers read it here.
     */
    public SelectionSource<X> getSelectionSource() {
        return metadata;
    }

    @Override
    public String getLabel() {
        return delegate.getLabel();
    }

    @Override
    public String getIconKey() {
        return delegate.getIconKey();
    }

    @Override
    public List<DataDialog<X>> getItems() {
        return delegate.getItems();
    }

    @Override
    public int register(Class<?> owningBundle) {
        return delegate.register(owningBundle);
    }

    @Override
    public boolean isEvalWide() {
        return delegate.isEvalWide();
    }

    /**
     * The column title, see {@link #getLabel()}.
     */
    public String getTitle() {
        return getLabel();
    }

    /**
     * The column icon, see {@link #getIconKey()}.
     */
    public String getIconName() {
        return getIconKey();
    }

    /**
     * The column's actions, see {@link #getItems()}.
     */
    public List<DataDialog<X>> getActions() {
        return getItems();
    }

    /**
     * Columns of actions on the whole evaluation are highlighted, see {@link #isEvalWide()}.
     */
    public boolean isHighlighted() {
        return isEvalWide();
    }
}
