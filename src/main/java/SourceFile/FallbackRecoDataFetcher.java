/*
 * Asks an optional delegate fetcher first and reads the rec file itself when there is no delegate
 * or the delegate returns null.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoDataFetcher;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FallbackRecoDataFetcher implements RecoDataFetcher {

    private static final Logger logger = Logger.getLogger(FallbackRecoDataFetcher.class.getName());
    private final RecoDataFetcher delegate;

    public FallbackRecoDataFetcher(RecoDataFetcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public AbstractRecognizedPage fetchRecData(File recFile) {
        if (delegate != null) {
            AbstractRecognizedPage cached = delegate.fetchRecData(recFile);
            if (cached != null) {
                return cached;
            }
        }
        // Any Throwable from the direct read is logged and turned into null, and a page read here
        // is not handed back to the delegate.
        try {
            return RecFile.readRecoPage(recFile);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error loading rec file", e);
            return null;
        }

    }
}
