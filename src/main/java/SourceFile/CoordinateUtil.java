/*
 * Parses and formats "latitude,longitude" strings. Both parsers match the whole input against one
 * pattern and return their group as a Double, or null when it does not match. isCoordinate and
 * format call both parsers and use the pair only if each one succeeds.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class CoordinateUtil {

    private static final Logger logger = Logger.getLogger(CoordinateUtil.class.getName());

    /**
     * Each half is an optional minus, one to three integer digits and an optional fraction, with
     * no spaces. So "52.5,13.4" matches but "52.5, 13.4" does not. The (?>...) groups are atomic
     * and do not backtrack.
     */
    @NonNls
    private static final Pattern COORDINATE_PATTERN =
            Pattern.compile("^(-?\\d{1,3}(?>\\.\\d+)?),(-?\\d{1,3}(?>\\.\\d+)?)$");

    @Nullable
    public static Double parseLatitude(String coordinate) {
        Matcher m = COORDINATE_PATTERN.matcher(coordinate);
        if (!m.matches()) {
            return null;
        }
        try {
            return Double.parseDouble(m.group(1));
        } catch (NumberFormatException e) {
            logger.log(Level.SEVERE, "not a double: " + m.group(1));
        }
        return null;
    }

    @Nullable
    public static Double parseLongitude(String coordinate) {
        Matcher m = COORDINATE_PATTERN.matcher(coordinate);
        if (!m.matches()) {
            return null;
        }
        try {
            return Double.parseDouble(m.group(2));
        } catch (NumberFormatException e) {
            logger.log(Level.SEVERE, "not a double: " + m.group(2));
        }
        return null;
    }

    public static boolean isCoordinate(String value) {
        return parseLatitude(value) != null && parseLongitude(value) != null;
    }

    /**
     * Input that is empty or not a coordinate is returned unchanged. For example, "52.5,13.4"
     * becomes "Latitude: 52.5" and "Longitude: 13.4" on two lines.
     */
    public static @Nullable
    String format(String value) {
        if (!Stuff.isEmpty(value)) {
            Double latitude = parseLatitude(value);
            Double longitude = parseLongitude(value);
            if (latitude != null && longitude != null) {
                return "Latitude: " + latitude + "\n" + "Longitude: " + longitude;
            }
        }
        return value;
    }

}
