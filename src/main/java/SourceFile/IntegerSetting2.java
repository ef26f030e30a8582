package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * An integer setting with bounds, edited by an {@link IntegerSetting} field; see {@link IntSetting}.
 */
public class IntegerSetting2 extends IntSetting {

    public IntegerSetting2(@NonNls String key, String name, int defaultValue) {
        super(key, name, defaultValue);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, String help, RowCondition condition) {
        super(key, name, defaultValue, help, condition);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, String help, RowCondition condition) {
        super(key, name, defaultValue, minValue, help, condition);
    }

    public IntegerSetting2(@NonNls String key, String name, int defaultValue, Integer minValue, Integer maxValue, String help) {
        super(key, name, defaultValue, minValue, maxValue, help);
    }

    /**
     * Parses stored text as the setting does on reading: empty or malformed text gives 0.
     */
    public static int stringToInt(String text) {
        return resolveOption(text);
    }
}
