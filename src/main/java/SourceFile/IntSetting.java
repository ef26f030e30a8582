/*
 * Holds a whole number stored as decimal text, optionally bounded by a minimum and a maximum. The
 * constructors funnel into Setting2 with the INTEGER type, and those that take bounds check them
 * once at construction. Reads go through readValue, getText or the indexed readValue and end in
 * resolveOption, which turns empty or unparseable text into 0. The many getters and setters are
 * thin aliases of getInt and setInt, so a change there reaches all of them.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntSetting extends Setting2 {
    /**
     * Used only by resolveOption, to log text that fails to parse.
     */
    private final static Logger logger = Logger.getLogger(IntSetting.class.getName());
    /**
     * A null bound means no limit on that side; constructors that take no bounds leave both fields
     * null.
     */
    private Integer minValue;
    private Integer maxValue;


    /**
     * erzeugt einen neuen IntSetting
     *
     * @param name         Name des Parameters
     * @param key          interner Name (Schlüssel) des Parameter.
     * @param defaultValue Standardwert, welche falls keiner gefunden wurde verwendet wird
     */
    public IntSetting(@NonNls String name, String key, int defaultValue) {
        this(name, key, defaultValue, null);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, String group) {
        this(name, key, defaultValue, group, null);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, String group, RowCondition condition) {
        super(name, key, intToString(defaultValue), null, ParamType.INTEGER, group, null, condition, false, false, false, false);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, String group, RowCondition condition) {
        this(name, key, defaultValue, minValue, null, group, condition);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, String group) {
        this(name, key, defaultValue, minValue, null, group, null);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, Integer maxValue, String group, RowCondition condition) {
        this(name, key, defaultValue, minValue, maxValue, group, condition, false);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, Integer maxValue, String group) {
        this(name, key, defaultValue, minValue, maxValue, group, null, false);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, Integer maxValue, UsageProvider usageProvider) {
        this(name, key, defaultValue, minValue, maxValue, usageProvider, null, false);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, Integer maxValue, UsageProvider usageProvider, RowCondition condition, boolean mandatory) {
        this(name, key, defaultValue, minValue, maxValue, usageProvider, null, condition, mandatory);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, Integer maxValue, String group, RowCondition condition, boolean mandatory) {
        this(name, key, defaultValue, minValue, maxValue, null, group, condition, mandatory);
    }

    /**
     * All bounded constructors with an int default end here; usageProvider goes to the parent, and
     * mandatory fills the flag slot that most other constructors pass as false.
     */
    private IntSetting(@NonNls String name, String key, int defaultValue, Integer minValue, Integer maxValue, UsageProvider usageProvider, String group, RowCondition condition, boolean mandatory) {
        super(name, key, intToString(defaultValue), null, ParamType.INTEGER, group, usageProvider, condition, false, mandatory, false, false);
        // The default must lie within the bounds, inclusive: default 5 with minimum 10 throws,
        // while default 10 with minimum 10 passes. A null bound skips its check. The check runs
        // after super, so the parent constructor has already run when it throws.
        if ((minValue != null && defaultValue < minValue) || maxValue != null && defaultValue > maxValue) {
            throw new IllegalArgumentException("default<min or default>max");
        }
        this.minValue = minValue;
        this.maxValue = maxValue;

    }

    /**
     * Here b fills the slot that the bounded constructors give to mandatory, and no bounds are
     * kept.
     */
    public IntSetting(@NonNls String name, String key, int defaultValue, String group, RowCondition condition, boolean b) {
        super(name, key, intToString(defaultValue), null, ParamType.INTEGER, group, null, condition, false, b, false, false);
    }

    public IntSetting(@NonNls String name, String key, int defaultValue, String group, RowCondition condition, boolean b, boolean additionalFlag) {
        // additionalFlag fills the flag slot after b, which every other constructor here passes as
        // false.
        super(name, key, intToString(defaultValue), null, ParamType.INTEGER, group, null, condition, false, b, additionalFlag, false);
    }

    public IntSetting(@NonNls String name, String key, DefaultValueProvider p, Integer minValue, Integer maxValue, String group, RowCondition condition, boolean mandatory) {
        // With a default provider the default is computed later, so only the bounds are checked
        // against each other: minimum 5 with maximum 3 throws, while a null bound skips the check.
        // The fixed default text passed up is empty.
        super(name, key, "", p, ParamType.INTEGER, group, null, condition, false, mandatory, false, false);
        if (minValue != null && maxValue != null && minValue > maxValue) {
            throw new IllegalArgumentException("min>max");
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getInt(TextStore params) {
        String s = readValue(params);
        // The text goes through resolveOption, which never throws; minValue and maxValue are not
        // consulted when reading.
        return resolveOption(s);
    }

    public void setInt(TextStore params, int value) {
        // Writes the decimal text without consulting the bounds, so -1 is stored as "-1".
        writeValue(params, intToString(value));
    }

    /** Same as {@link #getInt(TextStore)}. */
    public int get(TextStore params) {
        return getInt(params);
    }

    /** Same as {@link #setInt(TextStore, int)}. */
    public void set(TextStore params, int value) {
        setInt(params, value);
    }

    @NotNull
    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public int getInt(TextStore params, int index) {
        // Reads the entry at index of a list setting, with the same parsing as the single value.
        String s = readValue(params, index);
        return resolveOption(s);
    }

    public void setInt(@NotNull TextStore params, int index, int value) {
        writeValue(params, index, intToString(value));
    }

    public int getInt2(@Nullable TextStore params) {
        // Reads through getText in the default language and accepts a null store, in which case it
        // passes a null evaluation.
        String s = getText(params == null ? null : params.getEvaluation(), Language.getDefaultLanguage());
        return resolveOption(s);
    }

    /**
     * The value stored for the evaluation, or the default.
     */
    public int getValue(TextStore params) {
        return getInt(params);
    }

    public int getIntValue(TextStore params) {
        return getInt(params);
    }

    public void setValue(TextStore params, int value) {
        setInt(params, value);
    }

    public void setIntValue(TextStore params, int value) {
        setInt(params, value);
    }

    public int getValueFor(TextStore params) {
        return getInt(params);
    }

    public int readIntValue(Evaluation evaluation) {
        // The evaluation is itself passed as the TextStore.
        return getInt(evaluation);
    }

    /**
     * For settings that store an enum's code: the code stored for the evaluation.
     */
    public int getCodeIn(Evaluation evaluation) {
        return getInt(evaluation);
    }

    public void setCodeIn(Evaluation evaluation, int code) {
        setInt(evaluation, code);
    }

    /**
     * Only valid for list settings: the highest index stored for the evaluation.
     */
    public int getMaxIndex(Evaluation evaluation) {
        return getMaxIndex2(evaluation);
    }

    public int getNumber(TextStore params) {
        return getInt(params);
    }

    /**
     * The stored value that an editor starts from, see {@link #getInt(TextStore)}.
     */
    public int readInitialValue(TextStore params) {
        return getInt(params);
    }

    /**
     * For the id settings: the id stored for the evaluation, see {@link #getInt(TextStore)}.
     */
    public int evalIdFor(TextStore params) {
        return getInt(params);
    }

    public int getEvalIdFor(TextStore params) {
        return getInt(params);
    }

    public int getIdIn(TextStore params) {
        return getInt(params);
    }

    /**
     * The label shown next to the setting.
     */
    public String getLabel() {
        return getName();
    }

    public String getHelp() {
        // Returns the plain usage text; unlike getHelpKey it takes no evaluation.
        return getUsageText();
    }

    /**
     * The help text for the evaluation, see {@link #formatUsage(Evaluation)}.
     */
    public String getHelpKey(Evaluation evaluation) {
        return formatUsage(evaluation);
    }

    /**
     * getMinimum and getMinValue return the same field, which is null when no minimum was given;
     * getMaximum and getMaxValue do the same for the maximum.
     */
    public Integer getMinimum() {
        return minValue;
    }

    public Integer getMaximum() {
        return maxValue;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    /**
     * Turns stored text into an int: "42" gives 42 and "-7" gives -7. "4.2", " 42" with a leading
     * space, or a number beyond the int range is logged at SEVERE and gives 0, while null and ""
     * give 0 without logging.
     */
    public static int resolveOption(String s) {
        if (s != null && s.length() != 0) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                logger.log(Level.SEVERE, "", e);
                return 0;
            }
        }
        return 0;
    }
}
