/*
 * A clearable store whose find returns the keyed entity for a given key.
 */
package SourceFile;

public interface KeyedEntityStore<K, T extends KeyedEntity<K>> extends Clearable {
	T find( K aKey);
}
