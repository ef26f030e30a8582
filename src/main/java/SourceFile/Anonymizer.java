/*
 * Maps a duplicate ID to a shortlink with target ANONYMIZE: it reuses a shortlink the lookup
 * finds, and creates one when the lookup returns null.
 */
package SourceFile;

import de.talvano.common.Language;

import java.time.Duration;
import java.util.logging.Logger;

public class Anonymizer {
    private static final Logger logger = Logger.getLogger(Anonymizer.class.getName());

    private static final Duration cacheTimeout = Duration.ofMinutes(10);

    private final MapCache cache = new MapCache();

    private static final Anonymizer instance = new Anonymizer();

    /**
     * The constructor is private and runs only for the static instance, so the cache is registered
     * with ClearableRegistry a single time.
     */
    private Anonymizer(){
        ClearableRegistry.register(cache);
    }

    public static String anonymize(Integer duplicateID){

        String text = ShortlinkService.shortlinkUrlFor(null, ShortlinkTarget.ANONYMIZE, duplicateID, null);

        if (text != null){
            return text;
        }
        
        return ShortlinkService.createShortlink(null, duplicateID, ShortlinkTarget.ANONYMIZE, (Language) null);
    }

}
