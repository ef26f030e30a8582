package SourceFile;

import de.talvano.common.Language;

import java.util.Map;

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

    /**
     * The default text, used where neither the evaluation nor its area holds a text.
     */
    public String getFallbackText(Evaluation context, Language language) {
        return getLocalizedDefaultText(context, language);
    }

    /**
     * The text stored in the evaluation itself, null when it holds none.
     */
    public String getOwnText(Evaluation context, Language language) {
        return getValue(context, language, 0);
    }

    /**
     * True when the root area holds texts, which stand in for the built-in default.
     */
    public boolean hasDefault() {
        return hasStrings();
    }

    /**
     * Stores the texts in the root area, where they stand in for the built-in default.
     */
    public void setDefaults(int listPosition, Map<Language, String> texts) {
        setStringValues(listPosition, texts);
    }

    public void setTexts(Area2 area, int listPosition, Map<Language, String> texts) {
        setStringValues(area, listPosition, texts);
    }
    /**
     * Same as {@link #readValue(TextStore, Language)}.
     */
    public String getTextFor(TextStore store, Language language) {
        return readValue(store, language);
    }

    /**
     * Same as {@link #getName()}: the label shown beside the setting.
     */
    public String getDescription() {
        return getName();
    }

    /**
     * Same as {@link #getName()}: the label of the setting's editor and of its button.
     */
    public String copy() {
        return getName();
    }

    /**
     * Same as {@link #getUsageText()}.
     */
    public String getHelpText() {
        return getUsageText();
    }

    /**
     * Same as {@link #getUsageText()}.
     */
    public String getTooltip() {
        return getUsageText();
    }
}
