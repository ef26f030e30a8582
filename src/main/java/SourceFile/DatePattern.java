/*
 * Lists the date formats a date question can use, each pairing a display label with a pattern, and
 * maps a stored pattern back to its entry.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

enum DatePattern {
    NORMAL_DATE("Tag, Monat u. Jahr", "TT.MM.JJJJ"),
    MONTH_YEAR_DATE("Monat u. Jahr", "MM.JJJJ"),
    /**
     * CUSTOM_DATE has no pattern, so fromPattern never matches it and returns it only as the
     * fallback.
     */
    CUSTOM_DATE("Benutzerdefiniert", null);

    @NonNls
    private String label;
    @NonNls
    private String pattern;

    DatePattern(@NonNls String label, @NonNls String pattern) {
        this.label = label;
        this.pattern = pattern;
    }

    public String getLabel() {
        return label;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    public static DatePattern getDefault() {
        return NORMAL_DATE;
    }

    /**
     * For example, "MM.JJJJ" yields MONTH_YEAR_DATE and "JJJJ" yields CUSTOM_DATE; a null argument
     * throws a NullPointerException at equals.
     */
    public static DatePattern fromPattern(@NonNls @NotNull String pattern) {
        for (DatePattern t : values()) {
            if (pattern.equals(t.getPattern())) {
                return t;
            }
        }
        return CUSTOM_DATE;
    }
}
