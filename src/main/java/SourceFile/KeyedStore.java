/*
 * Looks up entities by key and loads them from a repository; writable unless overridden.
 */
package SourceFile;

public interface KeyedStore<K, T extends KeyedEntity<K>> {
	T get(K key);

	void load(KeyedEntityStore<K, T> repository);

	default boolean isReadOnly() {
		return false;
	}
}
