/*
 * Implements every listener callback as a no-op, so subclasses override only the events they need.
 */
package SourceFile;

/**
 * Adapter mit leeren Standardimplementierungen.
 *
 */
public abstract class AbstractDataChangeListener implements DataChangeListener {

    @Override
    public void dataChanged(DataChangeEvent aChange) {
    }

    @Override
    public void keyChanged(CacheKey aChange) {
    }

    @Override
    public void keysChanged(CacheKeys aChanges) {
    }

    @Override
    public void flagsChanged(CacheKindFlags theFlags) {
    }

    /**
     * The key defaults to toString, so each registered instance needs a string no other live
     * listener uses.
     */
    @Override
    public String getKey() {
        return toString();
    }

}
