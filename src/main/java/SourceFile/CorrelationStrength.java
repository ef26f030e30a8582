/*
 * Ranks correlation strength in seven categories, ordered from strongest to weakest and then
 * NOT_AVAILABLE, each with bounds and a German label. fromValue maps a coefficient's absolute
 * value to the first category whose maximum is at least that value. The static array helpers all
 * walk values() in declaration order, so their arrays are parallel and an index from indexOf
 * selects the matching entry in each.
 */
package SourceFile;

import java.util.Arrays;
import java.util.Locale;

/**
 * An enumeration of categorical correlation strength values.
 */
public enum CorrelationStrength {

    /**
     * Only the maximum values act as thresholds in fromValue, so a gap such as 0.5 to 0.6 belongs
     * to the higher category: 0.55 exceeds 0.5, is at most 0.7, and maps to MEDIUM_CORRELATION.
     * The minimum values are what getMinValue reports.
     */
    VERY_HIGH_CORRELATION(1, 1, "Sehr hohe"),
    HIGH_CORRELATION(0.8, 0.9, "Hohe"),
    MEDIUM_CORRELATION(0.6, 0.7, "Mittlere"),
    LOW_CORRELATION(0.4, 0.5, "Niedrige"),
    VERY_LOW_CORRELATION(0.2, 0.2, "Sehr niedrige"),
    NO_CORRELATION(0, 0, "Keine"),
    /**
     * fromValue returns this for magnitudes above 1, such as 1.2, and for NaN, since every
     * comparison with NaN is false.
     */
    NOT_AVAILABLE(-42, -42, "Keine bestimmbare");

    private double minValue;

    private double maxValue;

    private String label;

    CorrelationStrength(double minValue, double maxValue, String label) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.label = label;
    }

    public String describe(double coefficient) {
        // Zero counts as a positive coefficient and gets the plain wording.
        if (coefficient >= 0) {
            return label + " Korrelation";
        }
        return label + " gegenl\u00E4ufige Korrelation";
    }

    public String getSummary() {
        return getTypeName() + ": " + getAdjective();
    }

    public static CorrelationStrength fromValue(double value) {
        // Only an exact 0 maps to NO_CORRELATION; 0.0001 already falls into VERY_LOW_CORRELATION.
        double v = Math.abs(value);
        if (v == NO_CORRELATION.maxValue) {
            return NO_CORRELATION;
        } else if (v <= VERY_LOW_CORRELATION.maxValue) {
            return VERY_LOW_CORRELATION;
        } else if (v <= LOW_CORRELATION.maxValue) {
            return LOW_CORRELATION;
        } else if (v <= MEDIUM_CORRELATION.maxValue) {
            return MEDIUM_CORRELATION;
        } else if (v <= HIGH_CORRELATION.maxValue) {
            return HIGH_CORRELATION;
        } else if (v <= VERY_HIGH_CORRELATION.maxValue) {
            return VERY_HIGH_CORRELATION;
        }
        return NOT_AVAILABLE;
    }

    public double getMinValue() {
        return minValue;
    }

    /**
     * Return the adjective describing a given strength of correlation.
     */
    public String getAdjective() {
        // NOT_AVAILABLE has no case and falls through to "unvergleichbar".
        switch (this) {
            case  VERY_HIGH_CORRELATION:
                return "sehr hoch";
            case HIGH_CORRELATION:
                return "hoch";
            case MEDIUM_CORRELATION:
                return "mittel";
            case LOW_CORRELATION:
                return "niedrig";
            case VERY_LOW_CORRELATION:
                return "sehr niedrig";
            case NO_CORRELATION:
                return "keine";
        }
        return "unvergleichbar";
    }

    public static String getTypeName() {
        return "Korrelation";
    }

    public static String[] getAdjectives() {
        String[] output = new String[CorrelationStrength.values().length];
        for (int i = 0; i < output.length; i++) {
            output[i] = CorrelationStrength.values()[i].getAdjective();
        }
        return output;
    }

    public static double[] getMinValues() {
        double[] output = new double[CorrelationStrength.values().length];
        for (int i = 0; i < output.length; i++) {
            output[i] = CorrelationStrength.values()[i].getMinValue();
        }
        return output;
    }

    /**
     * Returns the position in declaration order, 0 for VERY_HIGH_CORRELATION up to 6 for
     * NOT_AVAILABLE.
     */
    public static int indexOf(CorrelationStrength strength) {
        return Arrays.asList(values()).indexOf(strength);
    }

    public static int indexOf3(CorrelationStrength strength) {
        return indexOf(strength);
    }

    /**
     * @return the key under which the help explains correlation in general
     */
    public static String topicKey() {
        return "korrelation";
    }

    /**
     * @return the key under which the help explains this strength of correlation
     */
    public String helpKey() {
        // HIGH_CORRELATION gives "korrelation_high_correlation"; Locale.ROOT keeps the lowercasing
        // independent of the default locale.
        return topicKey() + "_" + name().toLowerCase(Locale.ROOT);
    }

    public static String[] getSummaries() {
        String[] output = new String[CorrelationStrength.values().length];
        for (int i = 0; i < output.length; i++) {
            output[i] = CorrelationStrength.values()[i].getSummary();
        }
        return output;
    }
}
