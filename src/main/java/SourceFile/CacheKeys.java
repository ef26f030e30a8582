package SourceFile;

/**
 * Singleton consumer; accept passes it to the listener's keysChanged.
 */
public class CacheKeys implements DataChangeConsumer {

    private static CacheKeys instance;

    private CacheKeys() {
        // Private constructor to prevent instantiation
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CacheKeys getInstance() {
        if (instance == null) {
            instance = new CacheKeys(); // Create the instance only once
        }
        return instance;
    }

    /**
     * The consumer that tells the listeners that all cached keys changed; there is only the one.
     */
    public static CacheKeys all() {
        return getInstance();
    }

    /**
     * The consumer for changed area keys: the same one as {@link #all()}.
     */
    public static CacheKeys getAreaKey() {
        return getInstance();
    }

    /**
     * Same as {@link #all()}.
     */
    public static CacheKeys getKey() {
        return getInstance();
    }

    @Override
    public void accept(DataChangeListener listener) {
        listener.keysChanged(this);
    }
}
