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
     * Returns the number of items registered.
     */
    int register(Class<?> owningBundle);

    boolean isEvalWide();
}
