package SourceFile;

import java.util.List;

/**
 * Wraps another section and passes every call through to it unchanged, adding only a separate
 * metadata holder.
 */
class ForwardingColumn<X> implements DataSection<X> {
    private final DataSection<X> delegate;
    private final ValueHolder2<X> metadata;

    public ForwardingColumn(DataSection<X> delegate, ValueHolder2<X> metadata) {
        this.delegate = delegate;
        this.metadata = metadata;
    }

    /**
     * The metadata is never consulted by the forwarded methods; callers read it here.
     */
    public ValueHolder2<X> getMetadata() {
        return metadata;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public List<DataDialog<X>> getActions() {
        return delegate.getActions();
    }

    @Override
    public int getWidth(Class<?> type) {
        return delegate.getWidth(type);
    }

    @Override
    public boolean isEditable() {
        return delegate.isEditable();
    }
}
