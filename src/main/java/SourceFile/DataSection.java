package SourceFile;

import java.util.List;

/**
 * A section of data dialogs with label, icon and registration.
 */
public interface DataSection<X> {
    String getLabel();

    String getIconKey();

    List<DataDialog<X>> getItems();

    /**
     * Same as {@link #getItems()}: the dialogs of the section, to which callers may add.
     */
    default List<DataDialog<X>> getActions() {
        return getItems();
    }

    /**
     * Returns the number of items registered.
     */
    int register(Class<?> owningBundle);

    boolean isEvalWide();
}
