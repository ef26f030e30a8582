package SourceFile;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Cache für Speichern von Objekten mittels {@link java.lang.ref.SoftReference} mit der Lebenszeit nach VM-Kriterien.
 */
public class SoftReferenceCache<K,T extends KeyedEntity<K>> implements KeyedEntityStore<K,T> {
	/**
	 * Values are softly held, so the VM may drop them under memory pressure; find reloads them.
	 */
	private final HashMap<K,SoftReference<T>> cache=new HashMap<>();
	private final KeyedStore<K,T> loader;
	
	public SoftReferenceCache(KeyedStore<K, T> loader) {
		this.loader = loader;
		// Registers itself so ClearableRegistry.clearAll reaches this cache.
		ClearableRegistry.register(this);
	}

	@Override
	public synchronized T find(K id) {
		T entry =null;
		// Prüfe zunächst, ob bereits ein Cache-Eintrag vorliegt.
		SoftReference<T> ref=cache.get(id);
		if (ref!=null) {
			entry=ref.get();
			// toter Eintrag oder ohne Schlüssel? -> Lade erneut
			if (entry==null || entry.getKey()==null) {
				entry=null;
			}
		}
		// Lade und speichere wenn nötig
		if (entry==null) {
			entry=loader.get(id);
			// The new reference replaces the dead one under the same id.
			cache.put(id, new SoftReference<>(entry));
		}
		return entry;
	}

	@Override
	public synchronized void clear() {
		for (SoftReference<T> ref : cache.values()) {
			if(ref != null) {
				KeyedEntity ke = ref.get();
				if (ke != null) {
					ke.close();
				}
			}
		}
	}
}
