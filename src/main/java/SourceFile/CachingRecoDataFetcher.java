/*
 * Reads recognized pages from rec files and caches them by file through soft references, so memory
 * pressure can drop them. fetchRecData returns a live cached page, or reads the file, caches a
 * successful result and passes it to onPageLoaded. Read errors are logged and give null.
 * invalidate, update, removeFromCache and clearCache let callers drop or refresh entries after
 * files change.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoDataFetcher;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CachingRecoDataFetcher implements RecoDataFetcher {

    public static final Logger logger = Logger.getLogger(CachingRecoDataFetcher.class.getName());

    /**
     * Insertion-ordered and capped at 2000 entries by RecCacheMap; an entry whose page was
     * collected stays until the file is read again and its entry replaced.
     */
    private Map<File, SoftReference<AbstractRecognizedPage>> cache;

    public CachingRecoDataFetcher() {
        cache = new RecCacheMap(this);
    }

    @Override
    public AbstractRecognizedPage fetchRecData(File recFile) {


        SoftReference<AbstractRecognizedPage> cedPageRef = cache.get(recFile);
        if (cedPageRef != null) {
            AbstractRecognizedPage cached = cedPageRef.get();
            if (cached != null) {
                logger.log(Level.FINE, "Cache hit" + recFile.getName());
                return cached;
            }
        }

        logger.log(Level.FINE, "Cache miss, reading rec file:" + recFile.getName());
        AbstractRecognizedPage page = null;
        try {
            page = RecFile.readRecoPage(recFile);
        } catch (InvalidClassException e) {
            logger.log(Level.SEVERE, "Incompatible rec file: " + recFile, e);
        } catch (ClassNotFoundException e) {
            logger.log(Level.SEVERE, "CNF", e);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOE", e);
        }

        // Failed reads are not cached, so the next call tries the file again.
        if (page != null) {
            cache.put(recFile, new SoftReference<>(page));
            onPageLoaded(page);
        }
        return page;
    }


    /**
     * Same as {@link #removeFromCache(File)}: the next fetch reads the file again.
     */
    public void invalidate(File recFile) {
        removeFromCache(recFile);
    }

    /**
     * Reads the file again after it was written, so the cache holds its new content.
     */
    public void update(File recFile) {
        invalidate(recFile);
        fetchRecData(recFile);
    }

    /**
     * Hook for subclasses, called after each successful file read but not on cache hits.
     */
    protected void onPageLoaded(AbstractRecognizedPage page) {

    }

    public void clearCache() {
        cache.clear();
    }

    public void removeFromCache(File file) {
        cache.remove(file);
    }
}
