/*
 * Lists the rendering settings as enum constants. Each constant carries a readable label, a
 * default value and the class that values for the key must have. The generic constructor ties each
 * default to its class at compile time, and it rejects a null default when the enum is first
 * loaded. Label texts and legend defaults are fixed when the class initializes. After that each
 * constant only hands out the stored default and class.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The constants are grouped by renderer (fork, detail, profile, histogram, individual, scatter,
 * cross table, horizontal fever), and the prefix of each label names that group.
 */
public enum ColorKey {
    DRAW_PRIMARY_FORK("Draw primary fork", Boolean.FALSE, Boolean.class),
    DRAW_SECONDARY_FORK("Draw secondary fork", Boolean.FALSE, Boolean.class),
    DRAW_FORK_STDDEV("Draw Stddev-Vis", Boolean.TRUE, Boolean.class),
    PRIMARY_FORK_COLOR("Color for primary fork", UiColors.accentColor, Color.class),
    SECONDARY_FORK_COLOR("Color for secondary fork", UiColors.greyColor, Color.class),
    DETAIL_FILL_COLOR("Detailrenderers: Fill Color", UiColors.highlightColor, Color.class),
    /**
     * A default of 0 stands for no limit, as the label states. Any other value is a maximum count
     * of answers.
     */
    DETAIL_MAX_VISUALIZE_ANSWERS("Detailrenderers: Maximum answer count. Disable with 0", 0, Integer.class),
    DETAIL_VISUALIZE_ANSWERS("Detailrenderers: Visualize answers", Boolean.TRUE, Boolean.class),
    DETAIL_HATCH_FILLING("Hatch the filling", Boolean.FALSE, Boolean.class),

    /**
     * Both number formatters receive the result of the same factory call at class load; whether
     * they share one object depends on Stuff.getResultNumberFormat.
     */
    NUMBER_FORMATTER("Formatting of numbers", Stuff.getResultNumberFormat(), DecimalFormat.class),
    NUMBER_FORMATTER_2("Formatting of other numbers", Stuff.getResultNumberFormat(), DecimalFormat.class),

    SMILEY_WIDTH_HEIGHT("Width/height of smileys", 16, Integer.class),
    INSERT_LEGEND("Insert graphical legend", Boolean.FALSE, Boolean.class),
    LEGEND_REF_GROUP("Reference group legend", "", String.class),

    PROFILE_PRIMARY_LINE_COLOR("Profile: Line color for first line", UiColors.accentColor, Color.class),
    PROFILE_SECONDARY_LINE_COLOR("Profile: Line color for second line", UiColors.greyColor, Color.class),
    PROFILE_PRIMARY_STYLE("Profile: primary style", ChartStyle.LINE, ChartStyle.class),
    PROFILE_SECONDARY_STYLE("Profile: secondary style", ChartStyle.LINE, ChartStyle.class),
    PROFILE_DRAW_PRIMARY_VALUE("Profile: draw primary values as numbers", Boolean.TRUE, Boolean.class),
    PROFILE_DRAW_SECONDARY_VALUE("Profile: draw secondary values as numbers", Boolean.TRUE, Boolean.class),
    PROFILE_DRAW_PRIMARY_STDDEV_VALUE("Draw primary stddev value", Boolean.FALSE, Boolean.class),
    PROFILE_DRAW_SECONDARY_STDDEV_VALUE("Draw secondary stddev value", Boolean.FALSE, Boolean.class),
    /**
     * The default of 1.0 is a multiplier, so it leaves the text size unchanged. Autoboxing turns
     * the literal into a Double that matches Double.class.
     */
    PROFILE_TEXT_SIZE_FACTOR("Profile: multiplicator for text size", 1.0, Double.class),

    /**
     * The raw ArrayList.class makes T infer as ArrayList. The element type Color is therefore not
     * checked against valueClass, and getDefaultValue returns this same list object to every
     * caller.
     */
    CATEGORY_PROFILE_COLORS("Category profile: Colors", new ArrayList<Color>(), ArrayList.class),

    // Histogram Rendering
    HISTO_PRINT_NZ("Histogram: print num refuse value", Boolean.FALSE, Boolean.class),
    HISTO_PRINT_N("Histogram: print total answers value", Boolean.FALSE, Boolean.class),
    HISTO_PRINT_SMALL_N("Histogram: print shown answers value", Boolean.FALSE, Boolean.class),
    HISTO_TOPRIGHT_COLOR("Histogram: color of N=", Color.BLACK, Color.class),
    HISTO_PRINT_PERCENT_PER_ANSWER("Histogram: print percent per answer", Boolean.FALSE, Boolean.class),
    HISTO_PRINT_Y_AXIS_CENTER("Histogram: print y axis with center mark", Boolean.FALSE, Boolean.class),
    /**
     * A NaN default compares false under every Java relational operator, so a plain less-than test
     * against this threshold is false for every value.
     */
    HISTO_THRESHOLD("Histogram: Values less than this treshold will be painted using a different color",
		    Double.NaN, Double.class),
    /**
     * Color(int) reads red from bits 16-23, green from 8-15 and blue from 0-7, with alpha 255. So
     * 0xFFFF gives red 0, green 255 and blue 255.
     */
    HISTO_COLOR_BELOW_THRESHOLD("Histogram: Color for values less than the configured treshold",
		    new Color(0XFFFF), Color.class),
    HISTO_DRAW_OUTLINES("Histogram: draw bar outlines", Boolean.TRUE, Boolean.class),
    HISTO_MARK_MEDIAN_ANSWER("Print median answer with gray background", true, Boolean.class),
    /**
     * Messages.getString runs once, during enum initialization. The localized text is stored as
     * the default and keeps that value for the life of the class.
     */
    HISTO_ANSWERS_NOT_VISUALIZABLE("Histogramm: text if answers are not visualizable", Messages.getString(
		    "grp.answers.not.visualizable", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_LEFT_SCALE_MARK("Grafiklegende: Linker Pol", Messages.getString(
		    "graphical.legend.left.scale.mark", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_RIGHT_SCALE_MARK("Grafiklegende: Rechter Pol", Messages.getString(
		    "graphical.legend.right.scale.mark", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_SCALE_MARKS_BESIDE("Legend for scale marks beside diagram", Boolean.FALSE, Boolean.class),
    HISTO_GRAPHICAL_LEGEND_SCALE_ANSWER("Grafiklegende: Skala/Antwort", Messages.getString(
		    "graphical.legend.scale.answer", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_RELATIVE_FREQUENCY("Grafiklegende: Relative Häufigkeit", Messages.getString(
		    "graphical.legend.relative.frequency", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_ABSOLUTE_FREQUENCY("Grafiklegende: Absolute Häufigkeit", Messages.getString(
		    "graphical.legend.absolute.frequency", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_N("Grafiklegende: N=Gesamtzahl der Nennungen", Messages.getString(
		    "graphical.legend.n", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_NZ("Grafiklegende: Nz=Anzahl Verweigerungen", Messages.getString(
		    "graphical.legend.nz", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_MEDIAN_ANSWER("Grafiklegende: Medianantwort", Messages.getString(
		    "graphical.legend.median.answer", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_REFRENCE_GROUP("Grafiklegende: Vergleichsgruppe", Messages.getString(
		    "graphical.legend.comparison.group", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_MEAN_VALUE("Grafiklegende: Mittelwert", Messages.getString(
		    "graphical.legend.mean.value", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_STDDEV("Grafiklegende: Standardabweichung", Messages.getString(
		    "graphical.legend.stddev", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_MEDIAN("Grafiklegende: Median", Messages.getString(
		    "graphical.legend.median"    , new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_1_QUARTILE("Grafiklegende: 1. Quartil", Messages.getString(
		    "graphical.legend.1.quartile", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_3_QUARTILE("Grafiklegende: 3. Quartil", Messages.getString(
		    "graphical.legend.3.quartile", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_INTER_QUARTILE_RANGE("Grafiklegende: Quartilsabstand", Messages.getString(
		    "graphical.legend.inter.quartile.range", new Object[0]), String.class),
    HISTO_GRAPHICAL_LEGEND_USE_QUARTILES("Grafiklegende: Median+1./3. Quartial anzeigen", false,	Boolean.class),

    // Individual Rendering
    INDI_DRAW_ARROW("Indi: draw Arrow", Boolean.FALSE, Boolean.class),
    INDI_ARROW_MAX_ANGLE("Indi: Max angle (+/-)", 90, Integer.class),
    INDI_DRAW_COLOR("Indi: draw color spot", Boolean.FALSE, Boolean.class),
    INDI_DRAW_TRAFFIC_LIGHT("Indi: draw traffic light", Boolean.FALSE, Boolean.class),
    INDI_ARROW_BEST_VAL_COLOR("Indi: best value Color", new Color(0,255,0), Color.class),
    INDI_ARROW_MIDDLE_VAL_COLOR("Indi: middle value Color", new Color(255,255,0), Color.class),
    INDI_ARROW_WORST_VAL_COLOR("Indi: worst value Color", new Color(255,0,0), Color.class),
    /**
     * The default is a plain String, compared only by the String class given here.
     */
    INDI_VIZ_VERSION("Indi: version of color calculation", "z6", String.class),

    //Scatter (Metrisch: Streuungsdiagramm)
    SCATTER_DO_JITTER("Scatter: apply jitter to data", Boolean.FALSE, Boolean.class),
    /**
     * The same Color(int) packing applies here and to the cross-table colors below. For example,
     * 0xFF9900 gives red 255, green 153 and blue 0.
     */
    SCATTER_GRID_DOTS_COLOR("Scatterplot: color for the grid 'dots'", new Color(0xCCCCCC), Color.class),

    //Cross table
    CROSS_SIG_BG("Cross: background color for significant data", new Color(0xFF9900), Color.class),
    CROSS_VERYSIG_BG("Cross: background color for very significant data", new Color(0xFF6600), Color.class),
    CROSS_HIGHLYSIG_BG("Cross: background color for highly significant data", new Color(0xCC3300), Color.class),
    CROSS_COLUMNLABEL("Cross: font color for column labels", new Color(0x649BCD), Color.class),
    CROSS_ROWLABEL("Cross: font color for row labels", new Color(0xFF6900), Color.class),

    // HORIZONTALFEVER
    HORIZONTAL_FEVER_PRINT_VALUES("Print values in graph", Boolean.FALSE, Boolean.class),
    HORIZONTAL_FEVER_PRINT_VALUES_AS_EXTRA_STEP("Do not print values in graph while rendering the graph but as last"
	    + " step", Boolean.FALSE, Boolean.class),
    HORIZONTAL_FEVER_CONNECT_POINTS("Draw lines between data points", Boolean.TRUE, Boolean.class),
    HORIZONTAL_FEVER_SHOW_GRID("Show grid in graph", Boolean.FALSE, Boolean.class),
    HORIZONTAL_FEVER_AUTO_SCALE("Scale graph to relevant range", Boolean.FALSE, Boolean.class),
    HORIZONTAL_FEVER_0_0_IN_UPPER_LEFT("(0,0) is in the upper left corner", Boolean.FALSE, Boolean.class),
    HORIZONTAL_FEVER_SHOW_WEIGHT_AS_SECOND_VALUE("Print weight as second value", Boolean.FALSE, Boolean.class),
    HORIZONTAL_FEVER_VALUE_PATTERN("Pattern for displaying values", "", String.class),
    HORIZONTAL_FEVER_1ST_VALUE_VAR("Variable name for first value", "", String.class),
    HORIZONTAL_FEVER_2ND_VALUE_VAR("Variable name for second value", "", String.class),
    HORIZONTAL_FEVER_MIN_VAL_Y("Minimum value at y-axis", 0.0, Double.class),
    HORIZONTAL_FEVER_MAX_VAL_Y("Maximum value at y-axis", 0.0, Double.class),


    /**
     * This list default is also shared through getDefaultValue, as with CATEGORY_PROFILE_COLORS.
     * The Boolean key on the next line defaults to false.
     */
    HISTO_INVERT_ANSWERS("Answers printed with gray background", new ArrayList <Double>(),   ArrayList.class),
    USE_HISTO_INVERT_ANSWERS("Really use HISTO_INVERT_ANSWERS?", Boolean.FALSE,   Boolean.class),
    FORCE_VISUALIZE_ANSWERS("Detailrenderers: Force visualization of answers", Boolean.FALSE,   Boolean.class),

    /**
     * The default interval is 5, as an Integer.
     */
    HISTO_ANSWER_INTERVAL("Detailrenderers: Interval of answer display if not all fit", 5,   Integer.class),

    /**
     * A default of 0 turns the highlighted marks off, according to the label.
     */
    HISTO_MARK_INTERVAL("Detailrenderers: Interval of highlighted marks at x-axis; 0 disables",
	    0,	Integer.class),
    /**
     * These text keys default to the empty string. That passes the null check in the constructor
     * while carrying no text.
     */
    SCALED_MIN_TEXT("Scaled question: min text", "", String.class),
    SCALED_MAX_TEXT("Scaled question: max text", "", String.class),
    DATE_TEXT_MONTHS("Date question: text for months", "", String.class),
    DATE_TEXT_DAYS("Date question: text for days", "", String.class),
    /**
     * The lone semicolon ends the constant list, so new constants can be added above it with a
     * trailing comma.
     */
    ;

    /**
     * The three fields are set only in the constructor, and this enum has no setters for them.
     */
    private Object defaultValue;
    private Class <?>valueClass;
    private String label;

    <T> ColorKey(String label, T defaultValue, Class <T>valueClass){
        // An exception thrown here stops the whole enum from initializing, so a single null
        // default makes every constant unusable.
        if(defaultValue == null) {
            throw new IllegalArgumentException("RenderConfKey " + label
                    + ":  Default value must not be null");
        }
        this.label = label;
        this.defaultValue = defaultValue;
        this.valueClass = valueClass;
    }

    /**
     * Package-private access. It returns the same Class object as getType.
     */
    Class <?>getValueClass(){
        return valueClass;
    }

    /**
     * Same as {@link #getValueClass()}: the type that values of this key must have.
     */
    Class <?>getType(){
        return valueClass;
    }

    /**
     * The return type is Object, so callers cast using getValueClass or getType to get a typed
     * value.
     */
    public Object getDefaultValue(){
        return defaultValue;
    }


}
