package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Plain long-text setting. Each constructor only picks the AbstractSetting overload for its mix of
 * default, group, condition and usage.
 */
public class StringSetting2 extends AbstractSetting {
    public StringSetting2(@NonNls String name, String key, String defaultString) {
        super(name, key, defaultString, ParamType.LONG_STRING);
    }

    public StringSetting2(@NonNls String name, String key, DefaultValueProvider defaultProvider) {
        super(name, key, defaultProvider, ParamType.LONG_STRING);
    }

    public StringSetting2(@NonNls String name, String key, String defaultString, String group) {
        super(name, key, defaultString, ParamType.LONG_STRING, group);

    }

    public StringSetting2(@NonNls String name, String key, String defaultString, String group, RowCondition condition) {
        super(name, key, defaultString, ParamType.LONG_STRING, group, condition);
    }

    public StringSetting2(@NonNls String name, String key, DefaultValueProvider defaultProvider, String group, RowCondition condition) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, group, condition);
    }

    /**
     * The parameter order here is condition, then usage provider, and differs from the other
     * overloads.
     */
    public StringSetting2(String name, String key, DefaultValueProvider defaultProvider, RowCondition condition, UsageProvider usageProvider) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, condition, usageProvider);
    }
}
