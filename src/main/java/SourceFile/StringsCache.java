/*
 * Returns one shared instance for each distinct string value, so equal strings share one object.
 * Values in a fixed list come from that list, while others are stored in a tree map on first
 * sight. Closing clears the map.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Cache that hands out shared instances of equal strings, with a fixed set of common values
 */
public class StringsCache implements AutoCloseable {

    private static final Logger logger = Logger.getLogger(StringsCache.class.getName());

    private final TreeMap<String, String> cache = new TreeMap<>();

    @NonNls private static final List<String> commonValues = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "-42", "-98", "-99");

    String internString(String s) {
        if (s == null) {
            return null;
        }
        // Linear equals-based search of fifteen entries; for example "7" yields the list's own
        // instance at index 6.
        int indexOf = commonValues.indexOf(s);
        if (indexOf != -1) {
            return commonValues.get(indexOf);
        } else {
            String s1 = cache.get(s);
            if (s1 != null) {
                return s1;
            } else {
                // The first occurrence becomes the canonical instance for every later equal
                // string.
                cache.put(s, s);
                return s;
            }
        }
    }

    @Override
    public void close() {
        logger.log(Level.FINE, "Clearing StringsCache, size was: " + cache.size());
        cache.clear();
    }
}
