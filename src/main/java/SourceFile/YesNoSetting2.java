/*
 * Boolean setting that converts between a boolean and its stored text through toYesNo and
 * resolveOption. The constructors differ in fixed default or default provider, group, usage
 * provider, row condition and mandatory flag. Reads go through readValue, getText or
 * getTextOrDefault and end in resolveOption. The alias getters and setters all route to
 * getBoolean(TextStore) and setBoolean(TextStore, boolean), so these conversion rules hold for
 * every one of them.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;

/**
 * A boolean parameter which is stored as "ja" (true) or "nein" (false).
 *
 */
public class YesNoSetting2 extends Setting2 {
    public YesNoSetting2(@NonNls String name, String key, boolean b) {
        // Delegates to the six-argument constructor with no group, no condition and mandatory
        // false.
        this(name, key, b, null, null, false);
    }

    public YesNoSetting2(@NonNls String name, String key, boolean b, String group) {
        this(name, key, b, group, (RowCondition) null);
    }

    public YesNoSetting2(@NonNls String name, String key, BooleanDefaultProvider defaultProvider, String group) {
        // With a BooleanDefaultProvider no fixed default text is passed, and the provider supplies
        // the default.
        super(name, key, null, defaultProvider, ParamType.BOOLEAN, group, null, null, false, false, false, false);
    }

    public YesNoSetting2(@NonNls String name, String key, BooleanDefaultProvider defaultProvider, UsageProvider usageProvider, RowCondition condition) {
        super(name, key, null, defaultProvider, ParamType.BOOLEAN, null, usageProvider, condition, false, false, false, false);
    }

    public YesNoSetting2(@NonNls String name, String key, boolean b, UsageProvider usageProvider, RowCondition condition) {
        // A fixed default is stored as its text form; toYesNo cannot return null here because the
        // primitive boolean is autoboxed.
        super(name, key, toYesNo(b), null, ParamType.BOOLEAN, null, usageProvider, condition, false, false, false, false);
    }

    public YesNoSetting2(@NonNls String name, String key, boolean b, UsageProvider usageProvider) {
        super(name, key, toYesNo(b), null, ParamType.BOOLEAN, null, usageProvider, null, false, false, false, false);
    }

    public YesNoSetting2(@NonNls String name, String key, BooleanDefaultProvider defaultProvider, String group, RowCondition condition) {
        super(name, key, null, defaultProvider, ParamType.BOOLEAN, group, null, condition, false, false, false, false);
    }

    public YesNoSetting2(@NonNls String name, String key, boolean b, RowCondition condition) {
        super(name, key, toYesNo(b), null, ParamType.BOOLEAN, null, null, condition, false, false, false, false);
    }

    public YesNoSetting2(@NonNls String name, String key, boolean b, String group, RowCondition condition) {
        super(name, key, toYesNo(b), null, ParamType.BOOLEAN, group, null, condition, false, false, false, false);
    }

    public YesNoSetting2(@NonNls String name, String key, boolean b, String group, RowCondition condition, boolean mandatory) {
        // mandatory fills the flag slot that the other constructors pass as false.
        super(name, key, toYesNo(b), null, ParamType.BOOLEAN, group, null, condition, false, mandatory, false, false);
    }

    public boolean getBoolean(TextStore params) {
        return resolveOption(readValue(params));
    }

    public boolean getBoolean(TextStore params, int index) {
        // Reads the entry at index of a list setting.
        return resolveOption(readValue(params, index));
    }

    /**
     * Only the exact lower-case "ja" counts as true; "Ja", "yes", "nein", empty text and null all
     * read as false.
     */
    public static boolean resolveOption(String s2) {
        return "ja".equals(s2);
    }

    public void setBoolean(TextStore params, boolean b) {
        writeValue(params, toYesNo(b));
    }

    public void setBoolean(Evaluation evaluation, int index, boolean b) {
        // Indexed writes take an evaluation, while indexed reads take any TextStore.
        writeValue(evaluation, index, toYesNo(b));
    }

    public boolean isYesInDefaultLanguage(Evaluation evaluation) {
        // Reads the text through getText in the default language, whatever language the caller
        // uses.
        String ret = getText(evaluation, Language.getDefaultLanguage());
        return resolveOption(ret);
    }

    public boolean isYesInDefaultLanguageValue(Evaluation evaluation) {
        // Differs from isYesInDefaultLanguage only in reading through getTextOrDefault.
        String ret = getTextOrDefault(evaluation, Language.getDefaultLanguage());
        return resolveOption(ret);
    }

    public static String toYesNo(Boolean newValue) {
        // A null Boolean gives null, not "nein".
        if (newValue == null) {
            return null;
        }
        return newValue ? "ja" : "nein";
    }

    /**
     * The flag as stored in the evaluation or any other text store. The callers name this read in
     * several ways, all of which read the same stored value.
     */
    public boolean get(TextStore params) {
        return getBoolean(params);
    }

    public boolean getValue(TextStore params) {
        return getBoolean(params);
    }

    public boolean getFlag(TextStore params) {
        return getBoolean(params);
    }

    public boolean read(TextStore params) {
        return getBoolean(params);
    }

    public boolean readBoolean(TextStore params) {
        return getBoolean(params);
    }

    public boolean getStored(TextStore params) {
        return getBoolean(params);
    }

    /**
     * isEnabled, isEnabledFor, isEnabledIn and isActive all return the same stored flag.
     */
    public boolean isEnabled(TextStore params) {
        return getBoolean(params);
    }

    public boolean isEnabledFor(TextStore params) {
        return getBoolean(params);
    }

    public boolean isActive(TextStore params) {
        return getBoolean(params);
    }

    public boolean isEnabledIn(TextStore params) {
        return getBoolean(params);
    }

    public boolean readFlag(TextStore params) {
        return getBoolean(params);
    }

    public boolean resolve(TextStore params) {
        // This instance method reads the store, while the static resolveOption only converts a
        // text it is given.
        return getBoolean(params);
    }

    public boolean getCheckedParams(TextStore params) {
        return getBoolean(params);
    }

    public boolean isSet(TextStore params) {
        // Returns the flag itself, not whether any value is stored, so a stored "nein" gives
        // false.
        return getBoolean(params);
    }

    public boolean appliesTo(TextStore params) {
        return getBoolean(params);
    }

    public boolean isExcludedFor(TextStore params) {
        // Returns the flag unchanged, so true means "ja" is stored; nothing is inverted here.
        return getBoolean(params);
    }

    public boolean isAllowed(TextStore params) {
        return getBoolean(params);
    }

    /**
     * Stores the flag as "ja" or "nein".
     */
    public void set(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void setValue(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void setFlag(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void writeBoolean(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void setStored(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void apply(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void setEnabled(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void setEnabledFor(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void setEnabledIn(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    public void saveEnabled(TextStore params, boolean b) {
        setBoolean(params, b);
    }

    /**
     * The texts that name the setting in forms; they all show the setting's name.
     */
    public String getLabel() {
        return getName();
    }

    public String getDescription() {
        return getName();
    }

    public String getTitle() {
        return getName();
    }

    /**
     * The texts that explain the setting; they all show its usage text.
     */
    public String getHelpText() {
        return getUsageText();
    }

    public String getTooltip() {
        return getUsageText();
    }

    public String getHelp() {
        return getUsageText();
    }
}
