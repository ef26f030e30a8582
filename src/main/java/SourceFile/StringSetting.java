/*
 * String-valued request parameter with factories for the mandatory and optional modes.
 * mandatoryCustom returns a MandatoryStringSetting, so it differs from mandatory only in runtime
 * class, while its mode is still MANDATORY.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class StringSetting extends Param<String> {
    StringSetting(@NonNls String name, ParamMode paramMode) {
        super(name, paramMode);
    }

    public static StringSetting mandatory(@NonNls String key) {
        return new StringSetting(key, ParamMode.MANDATORY);
    }

    public static StringSetting optional(@NonNls String key) {
        return new StringSetting(key, ParamMode.OPTIONAL);
    }

    public static StringSetting mandatoryCustom(@NonNls String key) {
        return new MandatoryStringSetting(key, ParamMode.MANDATORY);
    }
}
