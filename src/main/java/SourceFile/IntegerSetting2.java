/*
 * Wraps IntSetting with several aliases that read or write the same stored integer. valueFrom,
 * read and getBorder read from an Evaluation, readInt and loadValue read from a TextStore, and
 * write, writeInt and saveValue store into an Evaluation. The constructors pass through to
 * IntSetting with or without bounds, help text and row condition. Defaults and raw text are turned
 * into numbers by resolveOption, the same way for getDefaultValue and for stringToInt.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;

/**
 * An integer setting with bounds, edited by an {@link IntegerSetting} field; see {@link IntSetting}.
 */
public class IntegerSetting2 extends IntSetting {

    public IntegerSetting2(@NonNls String key, String name, int defaultValue) {
        super(key, name, defaultValue);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, String help) {
        super(key, name, defaultValue, help);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, String help, RowCondition condition) {
        super(key, name, defaultValue, help, condition);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, String help, RowCondition condition) {
        super(key, name, defaultValue, minValue, help, condition);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, String help) {
        super(key, name, defaultValue, minValue, help);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, Integer maxValue, String help) {
        super(key, name, defaultValue, minValue, maxValue, help);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, Integer maxValue, String help, RowCondition condition) {
        super(key, name, defaultValue, minValue, maxValue, help, condition);
    }

    /**
     * The default value for the evaluation, before any stored value.
     */
    public int getDefaultValue(Evaluation evaluation) {
        // The default text is taken in the application's default language, then parsed with
        // resolveOption like any stored text.
        return resolveOption(getDefaultText(evaluation, Language.getDefaultLanguage()));
    }

    public int valueFrom(Evaluation evaluation) {
        // Reads through getInt on the evaluation; read and getBorder do exactly the same.
        return getInt(evaluation);
    }

    public int read(Evaluation evaluation) {
        return getInt(evaluation);
    }

    public int readInt(TextStore params) {
        return getInt(params);
    }

    public int loadValue(TextStore params) {
        return getInt(params);
    }

    /**
     * The extra border in pixels stored for the evaluation.
     */
    public int getBorder(Evaluation evaluation) {
        return getInt(evaluation);
    }

    public void write(Evaluation evaluation, int value) {
        setInt(evaluation, value);
    }

    public void writeInt(Evaluation evaluation, int value) {
        setInt(evaluation, value);
    }

    public void saveValue(Evaluation evaluation, int value) {
        setInt(evaluation, value);
    }

    /**
     * The name of the setting, shown as its label or tooltip.
     */
    public String getDescription() {
        // Returns the name, not the usage text that IntSetting2's getDescription returns.
        return getName();
    }

    /**
     * The usage text of the setting, shown by its help button.
     */
    public String getHelpText() {
        return getUsageText();
    }

    public String getHelpKey() {
        // Returns the usage text, the same as getHelpText, not a separate key.
        return getUsageText();
    }

    /**
     * Parses stored text as the setting does on reading: empty or malformed text gives 0.
     */
    public static int stringToInt(String text) {
        // Static, so text can be parsed without a setting instance.
        return resolveOption(text);
    }
}
