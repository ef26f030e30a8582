package SourceFile;

/**
 * <p> Adapter, um einen KeyedStore als KeyedEntityStore benutzen zu können.
 */
public class LookupAdapter<K,T extends KeyedEntity<K>> implements KeyedEntityStore<K, T> {

	/**
	 * Lookups go straight to the source; clear does not touch it, so the caller still owns the
	 * source.
	 */
	private KeyedStore<K, T> source;

	public LookupAdapter( KeyedStore<K, T> source ) {
		this.source = source;
	}

	@Override
	public T find( K key ) {
		return source.get( key );
	}

	@Override
	public void clear() {
		// no-op
	}
}
