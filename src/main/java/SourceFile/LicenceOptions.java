/*
 * Parses the extras field of a licence into key/value options. Entries are separated by '§'
 * (U+00A7), and each entry is "key=value", so "KU=7§AD3=1" gives KU→7 and AD3→1. Parsing stops at
 * the first entry that lacks a key or a value, so later entries are lost. A duplicate key keeps
 * its last value, and hasAddon only checks that a key "AD" plus the feature id exists, ignoring
 * its value.
 */
package SourceFile;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class LicenceOptions {

    HashMap<String, String> options = new HashMap<>();

    public LicenceOptions(String extras) {
        StringTokenizer stringTokenizer = new StringTokenizer(extras, "\u00A7");
        while (stringTokenizer.hasMoreTokens()) {
            String currentToken = stringTokenizer.nextToken();
            StringTokenizer currentTokenizer = new StringTokenizer(currentToken, "=");
            String key;
            String value;
            try {
                key = currentTokenizer.nextToken();
                // Only the second token is kept, so "a=b=c" gives the value "b".
                value = currentTokenizer.nextToken();
            } catch (NoSuchElementException e) {
                break;
            }
            options.put(key, value);
        }
    }

    public String getOption(String key) {
        return options.get(key);
    }

    public boolean hasAddon(Feature feature) {
        return this.options.containsKey("AD" + feature.getId());
    }
}
