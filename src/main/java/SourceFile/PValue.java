/*
 * Holds a significance result, either a computed probability or a bare level, and renders it for
 * display. Results come either from forLevel, which keeps one shared instance per Significance
 * level in a static map, or from the public constructor for a computed probability. Both paths
 * classify the statistic with Significance.fromPValue. toString builds and caches a "p" comparison
 * text and joins it with the level's display name as HTML. equals compares levels only.
 */
package SourceFile;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;

public class PValue {
    private double statistic;
    private boolean exact;
    private String text;
    private double displayValue = Significance.NOT_SIGNIFICANT.threshold;
    private Significance level;
    /**
     * Shared by every caller of forLevel, so repeated lookups of one level return the same object.
     * Entries are never removed.
     */
    private static Map<Significance, PValue> cache = new HashMap();

    public static PValue forLevel(Significance level) {
        if (!cache.containsKey(level)) {
            cache.put(level, new PValue(level));
        }
        return cache.get(level);
    }

    /**
     * Any Quality other than HIGH falls back to the LOW size of 36 by 99.
     */
    public static Dimension iconSize(Quality size) {
        switch (size) {
            case HIGH:
                return new Dimension(92, 396);
            case LOW:
                return new Dimension(36, 99);
            default:
                return new Dimension(36, 99);
        }
    }

    private PValue(Significance level) {
        // Uses the level's threshold as the statistic, and fromPValue maps that back to the same
        // level, e.g. 0.01 to VERY_SIGNIFICANT and -42 to NOT_COMPARABLE.
        this(level.threshold, false);
    }

    public PValue(double statistic, boolean exact) {
        this.statistic = statistic;
        this.exact = exact;
        this.level = Significance.fromPValue(statistic);
        // A non-exact result shows its own statistic, while an exact one shows its level's
        // threshold. For example, an exact 0.003 is classified VERY_SIGNIFICANT and shows 0.01.
        if (!exact) {
            this.displayValue = statistic;
        } else {
            this.displayValue = this.level.threshold;
        }
    }

    public boolean isSignificant() {
        return this.level.isAtLeast(Significance.SIGNIFICANT);
    }

    public boolean isVerySignificant() {
        return this.level.isAtLeast(Significance.VERY_SIGNIFICANT);
    }

    public boolean isHighlySignificant() {
        return this.level.isAtLeast(Significance.HIGHLY_SIGNIFICANT);
    }

    public boolean isExact() {
        return this.exact;
    }

    public double getStatistic() {
        return this.statistic;
    }

    @Override
    public String toString() {
        // The pattern "0.00##" prints two to four decimals, so 0.05 prints as 0.05 and 0.001 as
        // 0.001. The decimal separator follows the default locale.
        NumberFormat fmt = new DecimalFormat("0.00##");
        // Negative statistics belong to NOT_COMPARABLE and get a fixed label instead of the HTML
        // form.
        if (this.statistic < 0.0d) {
            return "Unvergleichbar";
        }
        // The text is built once and reused; statistic and exact are only set in the constructor.
        if (this.text == null) {
            String equals = "p";
            List<String> list = new ArrayList<>();
            list.add(equals);
            if (this.exact) {
                list.add("=");
                list.add(fmt.format(this.statistic));
            } else if (isSignificant()) {
                list.add("<=");
                list.add(fmt.format(this.statistic));
            } else {
                list.add(">");
                list.add(fmt.format(Significance.SIGNIFICANT.getThreshold()));
            }
            this.text = StringUtils.join(list, " ");
        }
        return HtmlUtils.wrapHtml(level.getDisplayName() + "<br/>" + this.text);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PValue)) {
            return false;
        }
        PValue right = (PValue) other;
        // Two results are equal whenever their levels match, even if their statistics differ.
        return right.level == this.level;
    }

    public double getDisplayValue() {
        return this.displayValue;
    }

    public Significance getLevel() {
        return this.level;
    }

    public ImageIcon getLowIcon() {
        return this.level.getIcon(Quality.LOW);
    }

    public ImageIcon getIcon(Quality size) {
        return this.level.getIcon(size);
    }
}
