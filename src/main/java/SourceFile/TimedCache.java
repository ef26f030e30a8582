package SourceFile;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link KeyedEntityStore} which holds values as soft references. A value found in the cache after its expiry time
 * is closed and gets a new expiry time a minute later; values not in the cache are fetched again.
 * <p>Registers itself with {@link ClearableRegistry}; {@link #clear()} closes all cached values.</p>
 */

public class TimedCache<K, T extends KeyedEntity<K>> implements KeyedEntityStore<K, T> {

    private static final Logger logger = Logger.getLogger(TimedCache.class.getName());

    /**
     * Soft references to the cached values by key.
     */
    private final HashMap<K, SoftReference<T>> softRefs = new HashMap<>();

    /**
     * Expiry time per key.
     */
    private final HashMap<K, Long> expiryTimes = new HashMap<>();

    /**
     * Store used to fetch values that are not cached.
     */
    private final KeyedStore<K, T> fetcher;

    /**
     * Constructor which initializes instance attributes.
     *
     * @param fetcher belonging to this {@link TimedCache} instance.
     */
    public TimedCache(final KeyedStore<K, T> fetcher) {
        this.fetcher = fetcher;
        ClearableRegistry.register(this);
    }

    @Override
    public boolean keepOnReset() {
        // Read-only fetchers keep the cache when caches are reset.
        return fetcher.isReadOnly();
    }

    /**
     * Returns the cached value for the key if it is still referenced and has a key; an expired value is closed first
     * and gets a new expiry time. Otherwise the value is fetched from {@link #fetcher} and cached.
     *
     * @param key {@link K} generic type to identify requested {@link T} generic type object.
     * @return the {@link T} generic type object for the indicated key.
     */
    @Override
    public synchronized T find(K key) {
        SoftReference<T> softReference = softRefs.get(key);
        T t = null;
        if (softReference != null) {
            t = softReference.get();
            // A value with a null key is treated as not cached and fetched again.
            if (t != null && t.getKey() != null) {
                Long refreshTime = expiryTimes.get(key);
                // An expired value is closed but still returned, and it is given another minute
                // rather than being refetched.
                if (refreshTime != null && refreshTime < System.currentTimeMillis()) {
                    t.close();
                    Long newTime = newExpiry();
                    expiryTimes.put(key, newTime);
                }
                return t;
            }
        }

        // The fetched value is cached even if it is null.
        t = fetcher.get(key);
        expiryTimes.put(key, newExpiry());
        softRefs.put(key, new SoftReference<>(t));
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Refetching from db:"+t);
        }
        return t;
    }

    /**
     * Create new time object with the result by calling the {@link System#currentTimeMillis} current time and adding 60.000 milliseconds.
     *
     * @return a new time object to reference.
     */
    private Long newExpiry() {
       // Example: at 1,000,000 ms the value expires at 1,060,000 ms.
       return System.currentTimeMillis() + 60_000;
    }

    /**
     * Closes all values still referenced in {@link #softRefs} and sets a new expiry time for them.
     */
    @Override
    public synchronized void clear() {
        Long newExpiry = newExpiry();
        // Entries whose values were collected stay in the maps with their old expiry times.
        softRefs.forEach((key, tSoftReference) -> {
            T t = tSoftReference.get();
            if (t != null) {
                t.close();
                expiryTimes.put(key, newExpiry);
            }
        });
    }

}
