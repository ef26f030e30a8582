/*
 * Static table of placeholder types. Each type has the keywords that mark it in text, the image
 * tag to load, and a maximum image size in points. The table is filled once at class load from
 * Messages keyword sets and the Stuff image lists, and the list order is the index getMarker uses.
 * findMarkerMatch searches a text for the earliest keyword of any type, and
 * PlaceholderMatch.createChunk turns the result into an image.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

public class PlaceholderType {

    /**
     * Default box: 1.5 cm wide and 0.3 cm high, converted to points.
     */
    private static final float[] defaultSizes = {LineSpacingDefaults.cmToPoints(1.5f), LineSpacingDefaults.cmToPoints(0.3f)};

    private static final List<PlaceholderType> markers = new ArrayList<>();

    static {

        // The insertion order fixes the getMarker indexes: 0 to 5 are these six types, and 6 to 10
        // are the five Stuff image entries.
        markers.add(new PlaceholderType("corrimage", "korrektur", "ausfuellen_korrektur"));
        markers.add(new PlaceholderType("markimage", "markierung", "ausfuellen_markierung"));
        markers.add(new PlaceholderType("tutorimage", "attribut_tutor"));
        markers.add(new PlaceholderType("digits", "digits", LineSpacingDefaults.cmToPoints(5.4f), LineSpacingDefaults.cmToPoints(0.9f)));
        markers.add(new PlaceholderType("digitcorr", "digitcorr", LineSpacingDefaults.cmToPoints(0.5f), LineSpacingDefaults.cmToPoints(0.9f)));
        markers.add(new PlaceholderType("pseudonymqr", "pseudonymqr", LineSpacingDefaults.cmToPoints(1.5f), LineSpacingDefaults.cmToPoints(1.5f)));

        markers.add(new PlaceholderType(Set.of(Stuff.imageKeywords[0]), Stuff.imageNames[0]));
        markers.add(new PlaceholderType(Set.of(Stuff.imageKeywords[1]), Stuff.imageNames[1]));
        markers.add(new PlaceholderType(Set.of(Stuff.imageKeywords[2]), Stuff.imageNames[2]));
        markers.add(new PlaceholderType(Set.of(Stuff.imageKeywords[3]), Stuff.imageNames[3]));
        markers.add(new PlaceholderType(Set.of(Stuff.imageKeywords[4]), Stuff.imageNames[4]));
    }

    public static PlaceholderType getMarker(int state) {
        // An index outside 0 to 10 throws IndexOutOfBoundsException.
        return markers.get(state);
    }

    float maxWidth;
    float maxHeight;
    Set<String> keywords;
    String tag;

    private PlaceholderType(String ddValueName, String tag, float maxWidth, float maxHeight) {
        this(Messages.getDdValueSet(ddValueName, true), tag, maxWidth, maxHeight);
    }

    private PlaceholderType(String ddValueName, String tag) {
        this(Messages.getDdValueSet(ddValueName, true), tag, defaultSizes[0], defaultSizes[1]);
    }

    private PlaceholderType(String ddValueName1, String ddValueName2, String tag) {
        // Merges the keyword sets of both names into one set for a single type.
        this(StreamEx.of(Messages.getDdValueSet(ddValueName1, true)).append(StreamEx.of(Messages.getDdValueSet(ddValueName2, true))).toSet(), tag, defaultSizes[0], defaultSizes[1]);
    }

    private PlaceholderType(Set<String> keywords, String tag) {
        this(keywords, tag, defaultSizes[0], defaultSizes[1]);
    }

    private PlaceholderType(Set<String> keywords, String tag, float maxWidth, float maxHeight) {
        this.keywords = keywords;
        this.tag = tag;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Starting minIndex at the text length lets any hit count. Because of the strict <, a later
     * keyword at the same position never replaces an earlier one. With "ab" at index 5 and "cd" at
     * index 2, the match is "cd" at 2 with length 2.
     */
    static PlaceholderMatch findMarkerMatch(String lowerString) {
        PlaceholderMatch match = new PlaceholderMatch();

        int minIndex = lowerString.length();

        String lowerStringLC = Messages.toLowerCaseLocale(lowerString);
        for (PlaceholderType marker : markers) {
            for (String keyword : marker.keywords) {
                // Keywords are looked up in the lower-cased text, so only their lower-case form
                // can match.
                int idx = lowerStringLC.indexOf(keyword);
                if (idx >= 0 && idx < minIndex) {
                    match.position = idx;
                    match.type = marker;
                    match.length = keyword.length();
                    minIndex = idx;
                }
            }
        }
        // null when no keyword of any type occurs.
        return match.type != null ? match : null;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public String getTag() {
        return tag;
    }
}
