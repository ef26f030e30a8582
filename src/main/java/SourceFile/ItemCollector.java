package SourceFile;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects setting items.
 */
public abstract class ItemCollector {
    /**
     * Items are iterated directly, so this must not return null.
     */
    protected abstract Setting2[] getItems();

    protected abstract Set<Setting2> getItemsFor(TextStore reportContext);

    /**
     * Collects those items of {@link #getItems()} for which {@link Setting2#isInternationalized()} holds.
     *
     * @return the collected items
     */
    @NotNull
    protected Set<Setting2> collectActive() {
        // A HashSet removes duplicates, and iteration order is not kept.
        final Set<Setting2> result = new HashSet<>();
        for (Setting2 item : getItems()) {
            if (item.isInternationalized()) {
                result.add(item);
            }
        }
        return result;
    }

}
