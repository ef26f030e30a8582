/*
 * Gives several names for reading and writing the same integer value of a TextStore. get,
 * readSize, getMinVotes and getThreshold all return getInt, while set and writeSize both call
 * setInt, so any of them can be used in place of another. Defaults are turned into numbers through
 * resolveOption, and the bounds and usage text come straight from IntSetting.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * An integer setting with bounds, as the settings classes declare them, see {@link IntSetting}.
 * The bounds and the default also size the spinners that edit it.
 */
public class IntSetting2 extends IntSetting {

    public IntSetting2(@NonNls String key, String name, int defaultValue) {
        super(key, name, defaultValue);
    }

    public IntSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, String help, RowCondition condition) {
        super(key, name, defaultValue, minValue, help, condition);
    }

    public IntSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, Integer maxValue, String help) {
        super(key, name, defaultValue, minValue, maxValue, help);
    }

    public IntSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, Integer maxValue, String help, RowCondition condition) {
        super(key, name, defaultValue, minValue, maxValue, help, condition);
    }

    public int get(TextStore params) {
        // Reads through getInt on the store; the alias readers below return exactly this value.
        return getInt(params);
    }

    public int readSize(TextStore params) {
        return getInt(params);
    }

    public void writeSize(TextStore params, int value) {
        setInt(params, value);
    }

    public void set(TextStore params, int value) {
        setInt(params, value);
    }

    /**
     * For the minimum-votes setting: the number of votes below which no results are shown.
     */
    public int getMinVotes(TextStore params) {
        return getInt(params);
    }

    public int getThreshold(TextStore params) {
        return getInt(params);
    }

    /**
     * The value that applies to the evaluation when it sets none of its own; with no evaluation
     * the global default.
     */
    public int getDefaultSize(Evaluation evaluation) {
        // The evaluation's default text is parsed by resolveOption, the same parsing that stored
        // values get.
        return resolveOption(getDefaultText(evaluation));
    }

    public int getDefault() {
        // Unlike getDefaultSize, this ignores any evaluation and parses the global default string.
        return resolveOption(getDefaultString());
    }

    public Integer getMinSize() {
        return getMinValue();
    }

    public Integer getMaxSize() {
        return getMaxValue();
    }

    public String getDescription() {
        return getUsageText();
    }
}
