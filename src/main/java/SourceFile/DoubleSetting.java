/*
 * Holds a decimal number stored as text, together with a lower and an upper bound kept in fields.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class DoubleSetting extends Setting2 {
    private final double minValue;
    private final double maxValue;

    public DoubleSetting(@NonNls String name, String key, double d, String group) {
        // The short form uses the DOUBLE type with the range 0.0 to 1.0.
        this(name, key, ParamType.DOUBLE, d, 0.0, 1.0, group);
    }

    public DoubleSetting(@NonNls String name, String key, ParamType type, double d, double minValue, double maxValue, String group) {
        super(name, key, String.valueOf(d), null, type, group, null, null, false, false, false, false);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDouble(TextStore params) {
        try {
            // Text that does not parse, such as "0,5" with a comma, yields 0 rather than the
            // default.
            return Double.parseDouble(readValue(params));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
