/*
 * Builds the entity store for a loader from two startup flags, checked in order: soft references,
 * then compact lookup, else a timed cache. Every choice except the lookup adapter is preloaded
 * with loader.load(cache).
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public class CacheFactory {
	final static boolean softReferences = Initializer.isModelCaching();
	final static boolean compactStorage = Initializer.isCachingWithoutTimeout();

	public static <K,T extends KeyedEntity<K>> KeyedEntityStore<K,T> create(KeyedStore<K,T> loader) {
		KeyedEntityStore<K,T> cache;
		if(softReferences) {
			cache = new SoftReferenceCache<>(loader);
			loader.load(cache);
		} else if (compactStorage) {
			cache = new LookupAdapter<>(loader);
		} else {
			cache = new TimedCache<>(loader);
			loader.load(cache);
		}
		return cache;
	}
}
