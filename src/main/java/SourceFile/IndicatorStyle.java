/*
 * Lists indicator styles for result values, each with a storage id and a German label. Static
 * helpers map a value in [-1, 1] onto a scale: indexForValue picks a division, and blendColor
 * picks a colour interpolated in Lab space between a middle colour and an end colour. Both helpers
 * treat CensusVersion.Z6 scales specially and reserve the ends for the exact extremes.
 */
package SourceFile;

import java.awt.Color;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum IndicatorStyle implements Identifiable {
    NONE("none", "nicht anzeigen"), ARROW("arrow", "Pfeil"),
    COLORAREA("colorarea", "Farbfeld"),
    COLORAREA_ARROW("colorarea_arrow", "Pfeil und Farbfeld"),
    TRAFFIC_LIGHT("trafficlight", "Ampel");
    private final String dbId;
    private final String displayName;

    IndicatorStyle(@NonNls String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    @NotNull
    public String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * COLORAREA_ARROW answers true to both hasArrow and hasColorArea.
     */
    public boolean hasArrow() {
        return this == ARROW || this == COLORAREA_ARROW;
    }

    public boolean hasColorArea() {
        return this == COLORAREA || this == COLORAREA_ARROW;
    }

    public boolean isTrafficLight() {
        return this == TRAFFIC_LIGHT;
    }

    /**
     * Returns an immutable one-element list holding NONE.
     */
    public static List<IndicatorStyle> defaultValues() {
        return List.of(NONE);
    }
    /**
     * Maps a value in [-1, 1] to a division index. Z6 keeps the two extremes exclusively at the
     * ends. Example with 5 divisions, value 0: normalized 0.5, floor(0.5 × 3) + 1 = 2. Otherwise
     * the value is rounded: 0.5 × 4 = 2.
     */
    public static int indexForValue(final double pRangePercentage, int pNumberOfDivisions, CensusVersion type) {
        // An exact -1 maps to index 0 and an exact 1 maps to the last index. With three divisions
        // every inner value maps to 1.
        if (type == CensusVersion.Z6) {
            double normalized = (pRangePercentage + 1) / 2;
            if (normalized == 0) {
                return 0;
            }
            if (normalized == 1) {
                return pNumberOfDivisions - 1;
            }
            if (pNumberOfDivisions == 3) {
                return 1;
            }
            return (int) (Math.floor(normalized * (pNumberOfDivisions - 2)) + 1);
        }
        double exactIndex =  ((pRangePercentage + 1) / 2)* (pNumberOfDivisions - 1);
        return (int) Math.round(exactIndex);
    }

    /**
     * Shared Lab space used for every colour conversion in blendColor.
     */
    private static final LabColorSpace LAB_COLOR_SPACE = new LabColorSpace();

    /**
     * Colours the step that value falls into. It converts the three colours to Lab, picks the
     * negative or positive end by the sign of value, and moves from the middle colour toward that
     * end by the step's distance from the centre.
     */
    public static Color blendColor(Color positiveColor, Color middleColor,
                                   Color negativeColor, double value, float step, CensusVersion scaleType) {
        if (scaleType == CensusVersion.Z6) {
            // we already know this color
            if (value == -1) {
                return negativeColor;
            }
            if (value == 1) {
                return positiveColor;
            }
            // middle equals middle color
            if (step == 3) {
                return middleColor;
            }
        }
        float[] positiveComps =
                positiveColor.getColorComponents(LAB_COLOR_SPACE, null);
        float[] middleComps =
                middleColor.getColorComponents(LAB_COLOR_SPACE, null);
        float[] negativeComps =
                negativeColor.getColorComponents(LAB_COLOR_SPACE, null);
        float[] endComps;
        // A value of 0 selects the positive end, which matters only when percent is not zero.
        if (value < 0) {
            endComps = negativeComps;
        } else {
            endComps = positiveComps;
        }
        float finalPercent;
        double newValue = ((value + 1) / 2);
        // Example with step 5 and value 0.5: newValue is 0.75. Z6 gives (floor(2.25)+1)/4 = 0.75
        // and the other scale gives round(3)/4 = 0.75, so percent = |1.5-1| = 0.5, halfway to the
        // positive colour. With step 4 and value 0, rounding gives round(1.5)/3 = 2/3, so percent
        // is 1/3 toward the positive colour.
        if (scaleType == CensusVersion.Z6) {
            finalPercent =
                    (((int) (Math.floor(newValue * (step - 2)))) + 1) / (step - 1);
        } else {
            finalPercent = Math.min((float) Math.round(newValue * (step - 1)) / (step - 1), 1);
        }
        float percent = Math.abs(finalPercent * 2 - 1);

        // Interpolates component by component in Lab before converting back to RGB.
        float[] result = new float[Math.min(middleComps.length, endComps.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] =
                    middleComps[i] - (middleComps[i] - endComps[i]) * percent;
        }
        result = LAB_COLOR_SPACE.toRGB(result);
        return new Color(result[0], result[1], result[2]);
    }

    /**
     * Every style except NONE is active.
     */
    public boolean isActive() {
        return this != NONE;
    }
}
