/*
 * Lists the significance levels with their thresholds, icon name patterns and German labels, and
 * maps probabilities to levels. fromPValue depends on the constants being declared in ascending
 * order of threshold, and isAtLeast treats a smaller threshold as a stronger result. getSeverity
 * gives the column that CriticalValues reads, and getSignificantLevels gives the strongest-first
 * order it walks. The static array helpers return values parallel to values(), and indexOfLevel
 * gives the matching positions.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;

public enum Significance {
    HIGHLY_SIGNIFICANT(0.001d, "dd_hoechst_signifikant_%s", "H\u00f6chst signifikant (Niveau 0,001)", "h\u00f6chst signifikant"),
    VERY_SIGNIFICANT(0.01d, "dd_hoch_signifikant_%s", "Hoch signifikant (Niveau 0,01)", "hoch signifikant"),
    SIGNIFICANT(0.05d, "dd_signifikant_%s", "Signifikant (Niveau 0,05)", "signifikant"),
    NOT_SIGNIFICANT(500.0d, "dd_nicht_signifikant_%s", "Nicht signifikant", "nicht signifikant"),
    /**
     * The negative threshold ties this level to negative statistics in fromPValue and
     * PValue.toString.
     */
    NOT_COMPARABLE(-42.0d, "dd_sig_unvergleichbar_%s", "Signifikanz kann nicht berechnet werden", "unvergleichbar");
    
    /**
     * Package-private, so PValue reads it directly.
     */
    double threshold;
    private String displayName;
    private String shortLabel;
    private String iconPattern;

    Significance(double level, String iconPattern, String displayName, String shortLabel) {
        this.threshold = level;
        this.iconPattern = iconPattern;
        this.displayName = displayName;
        this.shortLabel = shortLabel;
    }

    public static String getTitle() {
        return "Signifikanz";
    }

    public String getDescription() {
        return getTitle() + ": " + this.shortLabel;
    }

    public double getThreshold() {
        return this.threshold;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public ImageIcon getIcon(Quality size) {
        // The %s in the pattern is replaced by the string form of size.
        return ImageLoader.loadIcon(String.format(this.iconPattern, size.toString()));
    }

    public String getShortLabel() {
        return this.shortLabel;
    }

    /**
     * Gives the column index into the CriticalValues tables; -1 means the level has no column.
     */
    public int getSeverity() {
        switch (this) {
            case SIGNIFICANT:
                return 0;
            case VERY_SIGNIFICANT:
                return 1;
            case HIGHLY_SIGNIFICANT:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Lower thresholds are stronger, so HIGHLY_SIGNIFICANT.isAtLeast(SIGNIFICANT) checks 0.001 <=
     * 0.05 and is true. NOT_COMPARABLE is at least only itself. No other level is at least
     * NOT_COMPARABLE, because -42 is below every other threshold.
     */
    public boolean isAtLeast(Significance other) {
        if (this == other) {
            return true;
        }
        if (this == NOT_COMPARABLE) {
            return false;
        }
        return getThreshold() <= other.getThreshold();
    }

    public static Significance fromPValue(double p) {
        if (p < 0.0d) {
            return NOT_COMPARABLE;
        }
        // constants are declared in ascending order of threshold
        Significance[] values = values();
        for (Significance level : values) {
            // The bound is inclusive: p = 0.05 and p = 0.03 are both SIGNIFICANT, and p = 0.0005
            // is HIGHLY_SIGNIFICANT.
            if (p <= level.getThreshold()) {
                return level;
            }
        }
        // Reached only for p above 500. The loop also meets NOT_COMPARABLE, but no non-negative p
        // satisfies its negative threshold.
        return NOT_SIGNIFICANT;
    }

    /**
     * Entries follow values() order, NOT_COMPARABLE included, so position i matches indexOfLevel.
     */
    public static double[] getThresholds() {
        double[] result = new double[values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values()[i].getThreshold();
        }
        return result;
    }

    public static String[] getShortLabels() {
        String[] result = new String[values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values()[i].getShortLabel();
        }
        return result;
    }

    public static int indexOfLevel(Significance significance) {
        // SIGNIFICANT gives 2, which matches getThresholds()[2] = 0.05.
        return Arrays.asList(values()).indexOf(significance);
    }

    /**
     * @return the key under which the help explains the significance of a divergence in general
     */
    public static String topicKey() {
        return "signifikanz";
    }

    /**
     * @return the key under which the help explains this significance level
     */
    public String helpKey() {
        // For example, VERY_SIGNIFICANT gives "signifikanz_very_significant".
        return topicKey() + "_" + name().toLowerCase(Locale.ROOT);
    }

    public static List<Significance> getSignificantLevels() {
        // Strongest first. CriticalValues.lookupSignificance returns at the first level passed and
        // relies on this order. Each call returns a new fixed-size list.
        Significance[] values = {HIGHLY_SIGNIFICANT, VERY_SIGNIFICANT, SIGNIFICANT};
        return Arrays.asList(values);
    }

    public static String[] getDescriptions() {
        String[] result = new String[values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values()[i].getDescription();
        }
        return result;
    }
}
