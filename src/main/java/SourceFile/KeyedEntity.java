/*
 * An entity identified by a key of type K that can be closed and asked whether it is closed.
 */
package SourceFile;

public interface KeyedEntity<K> {

	void close();

	K getKey();

	boolean isClosed();

}
