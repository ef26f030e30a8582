/*
 * Passes every argument unchanged to the seven-argument IntSetting constructor and adds no
 * behaviour of its own.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * A bounded integer setting of an evaluation, see {@link IntSetting}.
 */
public class IntParameter extends IntSetting {

    public IntParameter(@NonNls String key, String name, int defaultValue, Integer minValue, Integer maxValue, String help, RowCondition condition) {
        super(key, name, defaultValue, minValue, maxValue, help, condition);
    }
}
