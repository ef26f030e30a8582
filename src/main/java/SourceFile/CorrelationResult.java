/*
 * Pairs a correlation coefficient with a strength category and a significance value, and renders
 * them as a German HTML summary. The strength comes from the absolute coefficient through
 * CorrelationStrength.fromValue, or is fixed up front when an instance is taken from the
 * per-strength cache. setSignificance can lower the strength to NO_CORRELATION, so strength, the
 * is...Correlation checks and toString depend on it having been called first. forStrength hands
 * the same object to every caller asking for a given strength, so changes made through one holder
 * are seen by all.
 */
package SourceFile;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines the concepts of Correlation Strength and Correlation Indice.
 */
public class CorrelationResult {

    /**
     * Until setSignificance is called, the result carries the PValue for
     * Significance.NOT_COMPARABLE.
     */
    private PValue significance = PValue.forLevel(Significance.NOT_COMPARABLE);

    private double coefficient;
    private String text;

    private CorrelationStrength strength;

    private static Map<CorrelationStrength, CorrelationResult> cache = new HashMap<CorrelationStrength, CorrelationResult>();

    /**
     * The first call for a strength creates the instance and later calls return that same
     * instance.
     */
    public static CorrelationResult forStrength(CorrelationStrength value) {
        if (!cache.containsKey(value)) {
            cache.put(value, new CorrelationResult(value));
        }
        return cache.get(value);
    }

    /**
     * The coefficient becomes the category's minimum, so HIGH_CORRELATION yields 0.8.
     */
    private CorrelationResult(CorrelationStrength strength) {
        this.coefficient = strength.getMinValue();
        this.strength = strength;
    }

    public CorrelationResult(double coefficient) {
        this.coefficient = coefficient;
        // The sign is dropped only for the category; -0.85 gives HIGH_CORRELATION, and the
        // negative coefficient still selects the inverse wording in describe.
        this.strength = CorrelationStrength.fromValue(Math.abs(coefficient));
    }

    public void setSignificance(PValue significance) {
        this.significance = significance;
        // The downgrade is one-way: a later significant PValue does not bring the earlier strength
        // back.
        if (!significance.isSignificant()) {
            this.strength = CorrelationStrength.NO_CORRELATION;
        }
    }

    public double getCoefficient() {
        return coefficient;
    }

    @Override
    public String toString() {
        NumberFormat formatter = new DecimalFormat("#.###");
        if (isSignificant() && strength != CorrelationStrength.NO_CORRELATION) {
            List<String> output = new ArrayList<String>();
            output.add(strength.describe(coefficient));
            // Built once and reused, which holds because the coefficient never changes after
            // construction.
            if (text == null) {
                text = "(r = " + formatter.format(coefficient) + ")";
            }
            output.add(text);
            // Significant but not highly significant results get the limited-significance warning
            // on a new line.
            if (!isFullySignificant()) {
                String boldWarning = HtmlTags.wrapBold("Achtung: eingeschr\u00E4nkte Signifikanz!");
                output.add("<br/>" + boldWarning);
            }
            return HtmlTags.wrapHtml(StringUtils.join(output, " "));
        }
        return "Keine Korrelation oder Korrelation nicht signifikant";
    }

    public boolean isHighCorrelation() {
        return strength == CorrelationStrength.HIGH_CORRELATION;
    }

    public boolean isVeryHighCorrelation() {
        return strength == CorrelationStrength.VERY_HIGH_CORRELATION;
    }

    public CorrelationStrength getStrength() {
        return strength;
    }

    public double getStrengthValue() {
        // Returns the category's lower bound, not the measured coefficient.
        return strength.getMinValue();
    }

    public double getSignificanceValue() {
        return significance.getStatistic();
    }

    public boolean isFullySignificant() {
        return significance.isHighlySignificant();
    }

    public boolean isSignificant() {
        return significance.isSignificant();
    }

    public boolean isCalculable() {
        return significance.isVerySignificant();
    }

    public static Dimension getPreferredSize() {
        return new Dimension(101, 51);
    }
}
