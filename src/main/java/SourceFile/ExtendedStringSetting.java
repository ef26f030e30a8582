package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Long-text setting built on DefaultableSetting, with extra overloads for mandatory and
 * useDefaultLanguage.
 */
public class ExtendedStringSetting extends DefaultableSetting {

    public ExtendedStringSetting(@NonNls String name, String key, String defaultString, String group, RowCondition condition) {
        super(name, key, defaultString, ParamType.LONG_STRING, group, condition);
    }


    /**
     * The false before mandatory fills another flag of the parent. The next constructor passes
     * mandatory without it.
     */
    public ExtendedStringSetting(@NonNls String name, String key, String defaultString, String group, boolean mandatory, RowCondition condition) {
        super(name, key, defaultString, ParamType.LONG_STRING, group, condition, false, mandatory);
    }

    public ExtendedStringSetting(@NonNls String name, String key, String defaultString, String group, RowCondition condition, boolean mandatory) {
        super(name, key, defaultString, ParamType.LONG_STRING, group, condition, mandatory);
    }


    public ExtendedStringSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, String group, RowCondition condition) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, group, condition);
    }

    public ExtendedStringSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, String group) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, group, null);
    }

    public ExtendedStringSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, String group, boolean useDefaultLanguage, RowCondition condition) {

        super(name, key, defaultProvider, ParamType.LONG_STRING, group, useDefaultLanguage, condition);
    }

    public ExtendedStringSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, RowCondition condition, UsageProvider usageProvider) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, condition, usageProvider);
    }

    public ExtendedStringSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, UsageProvider usageProvider) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, null, usageProvider);
    }

    public ExtendedStringSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, UsageProvider usageProvider, boolean useDefaultLanguage) {
        // The parent's group and condition are both null here, and only useDefaultLanguage is set.
        super(name, key, defaultProvider, ParamType.LONG_STRING, null, usageProvider, null,false, useDefaultLanguage);
    }

    public ExtendedStringSetting(@NonNls String name, String key, DefaultValueProvider defaultProvider, String group, RowCondition condition, boolean useDefaultLanguage) {
        super(name, key,defaultProvider, ParamType.LONG_STRING, group, condition, useDefaultLanguage);
    }
}
