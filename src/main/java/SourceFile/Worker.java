package SourceFile;

/**
 * Worker to visit each set of collected rows and perform arbitrary actions.
 */
public interface Worker<T extends RowCollector>
{
    /**
     * Called once per completed group of rows, before the collector is cleared.
     */
    void work(T collector);
}
