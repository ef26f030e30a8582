/*
 * Offers exactly two shared keys, one for the current project and one for all projects, and hands
 * each to a listener by calling back with itself.
 */
package SourceFile;

/**
 * Tells every listener of the DataChangeDispatcher that cached data has changed, either the data of
 * the current project or the data of all projects; accept passes it to the listener's keyChanged.
 */
public class CacheKey implements DataChangeConsumer {

    private static final CacheKey CURRENT = new CacheKey(false);
    private static final CacheKey ALL = new CacheKey(true);

    private final boolean allProjects;

    /**
     * The private constructor keeps CURRENT and ALL the only instances, so a listener can tell
     * them apart with ==.
     */
    private CacheKey(boolean allProjects) {
        this.allProjects = allProjects;
    }

    /**
     * @return the key for a change in the data of the current project
     */
    public static CacheKey current() {
        return CURRENT;
    }

    /**
     * @return the key for a change that concerns the data of all projects
     */
    public static CacheKey all() {
        return ALL;
    }

    @Override
    public void accept(DataChangeListener listener) {
        listener.keyChanged(this);
    }

    @Override
    public String toString() {
        return allProjects ? "CacheKey(all)" : "CacheKey(current)";
    }
}
