/*
 * Insertion-ordered map that backs the cache of CachingRecoDataFetcher; once it holds more than
 * 2000 entries, each put drops the entry inserted earliest, and reads do not change that order.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class RecCacheMap extends LinkedHashMap<File, SoftReference<AbstractRecognizedPage>> {
   final CachingRecoDataFetcher owner;

    RecCacheMap(CachingRecoDataFetcher owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<File, SoftReference<AbstractRecognizedPage>> eldest) {
        return size() > 2000; // if the map grows above this size, remove the eldest entry
    }
}
