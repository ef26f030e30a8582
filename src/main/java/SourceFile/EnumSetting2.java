package SourceFile;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.EnumUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Stores the constant's getDbId() text, which is matched back loosely when read.
 */
public class EnumSetting2<T extends Enum<T> & Identifiable> extends Setting2 {
    private final Class<T> enumClass;
    private Collection<T> excludedValues;

    public EnumSetting2(@NonNls String name, String key, T e, Class<T> type, String group) {
        this(name, key, e, null, type, group, null);
    }

    public EnumSetting2(@NonNls String name, String key, T e, Class<T> type) {
        this(name, key, e, type, null, null);
    }

    public EnumSetting2(@NonNls String name, String key, T e, Class<T> type, String group, RowCondition condition) {
        super(name, key, e == null ? null : e.getDbId(), null, new BooleanParamType(type), group, null, condition, false, false, false, false);
        this.enumClass = type;
    }

    public EnumSetting2(@NonNls String name, String key, T e, Collection<T> excludedValues, Class<T> type, String group, RowCondition condition) {
        super(name, key, e == null ? null : e.getDbId(), null, new BooleanParamType(type, excludedValues), group, null, condition, false, false, false, false);
        this.enumClass = type;
        this.excludedValues = excludedValues;
    }


    public EnumSetting2(@NonNls String name, String key, T e, Collection<T> excludedValues, Class<T> type, String group) {
        // The group is passed as a lambda that ignores its argument and always returns it.
        this(name, key, e, excludedValues, type, d -> group);
    }

    public EnumSetting2(@NonNls String name, String key, EnumDefaultProvider<T> defaultProvider, Collection<T> excludedValues, Class<T> type, String group) {
        this(name, key, defaultProvider, excludedValues, type, d -> group);
    }

    public EnumSetting2(@NonNls String name, String key, T e, Collection<T> excludedValues, Class<T> type, UsageProvider usageProvider) {
        super(name, key, e == null ? null : e.getDbId(), null, new BooleanParamType(type, excludedValues), null, usageProvider, null, false, false, false, false);
        this.enumClass = type;
        this.excludedValues = excludedValues;
    }

    public EnumSetting2(@NonNls String name, String key, EnumDefaultProvider<T> defaultProvider, Collection<T> excludedValues, Class<T> type, UsageProvider usageProvider) {
        super(name, key, null, defaultProvider, new BooleanParamType(type, excludedValues), null, usageProvider, null, false, false, false, false);
        this.enumClass = type;
        this.excludedValues = excludedValues;
    }

    public EnumSetting2(@NonNls String name, String key, T e, Class<T> type, String group, boolean trailingFlag, RowCondition condition) {
        super(name, key, e == null ? null : e.getDbId(), null, new BooleanParamType(type), group, null, condition, false, false, false, trailingFlag);
        this.enumClass = type;
    }

    public EnumSetting2(@NonNls String name, String key, T e, Class<T> type, String group, RowCondition condition, boolean force) {
        super(name, key, e == null ? null : e.getDbId(), null, new BooleanParamType(type), group, null, condition, false, force, false, false);
        this.enumClass = type;
    }

    public EnumSetting2(@NonNls String name, String key, DefaultValueProvider p, Class<T> type, String group, RowCondition condition, boolean overrideable) {
        super(name, key, null, p, new BooleanParamType(type), group, null, condition, false, overrideable, false, false);
        this.enumClass = type;
    }

    public T getEnum(TextStore params, int index) {
        return resolveOption(readValue(params, index));
    }

    public T getEnum(TextStore params) {
        return resolveOption(readValue(params));
    }

    /**
     * Matches with Messages.equalsLoosely, and unknown or empty text falls back to the first
     * declared constant, so this never returns null for a non-empty enum.
     */
    public T resolveOption(String value) {
        for (T v : enumClass.getEnumConstants()) {
            if (Messages.equalsLoosely(v.getDbId(), value)) {
                return v;
            }
        }
        return enumClass.getEnumConstants()[0];
    }

    /**
     * The excluded values only limit what can be selected, since resolveOption can still return
     * one of them.
     */
    public final List<T> getSelectableValues() {
        List<T> allValues = EnumUtils.getEnumList(enumClass);
        if (excludedValues == null || excludedValues.isEmpty()) return allValues;
        return StreamEx.of(allValues).filter(t -> !excludedValues.contains(t)).toList();
    }

    /**
     * Calling this with null throws a NullPointerException from getDbId().
     */
    public void setEnum(TextStore params, T tDefault) {
        super.writeValue(params, tDefault.getDbId());
    }

    public void setEnum(TextStore params, int index, T tDefault) {
        super.writeValue(params, index, tDefault.getDbId());
    }

    /**
     * Same as {@link #getName()}: the label shown beside the setting.
     */
    public String getLabel() {
        return getName();
    }

    /**
     * Same as {@link #getUsageText()}: the help text of the setting.
     */
    public String getTooltip() {
        return getUsageText();
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T get(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T read(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T getValue(Evaluation evaluation) {
        return getEnum(evaluation);
    }
    /**
     * Same as {@link #setEnum(TextStore, Enum)}.
     */
    public void set(TextStore params, T value) {
        setEnum(params, value);
    }

    /**
     * Same as {@link #setEnum(TextStore, Enum)}.
     */
    public void setValue(TextStore params, T value) {
        setEnum(params, value);
    }

    /**
     * Writes the stored form (the constant's db id) as it is.
     */
    public void setValue(TextStore params, String dbId) {
        writeValue(params, dbId);
    }

    /**
     * Same as {@link #setEnum(TextStore, Enum)}.
     */
    public void save(TextStore params, T value) {
        setEnum(params, value);
    }

    /**
     * Same as {@link #setEnum(TextStore, Enum)}.
     */
    public void saveValue(TextStore params, T value) {
        setEnum(params, value);
    }

    /**
     * Same as {@link #setEnum(TextStore, Enum)}.
     */
    public void write(TextStore params, T value) {
        setEnum(params, value);
    }

    /**
     * Same as {@link #setEnum(TextStore, Enum)}.
     */
    public void setMode(TextStore params, T value) {
        setEnum(params, value);
    }

    /**
     * Same as {@link #setEnum(TextStore, Enum)}.
     */
    public void setLabelMode(TextStore params, T value) {
        setEnum(params, value);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T resolve(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T getMode(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T getModeFor(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T readMode(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T forEvaluation(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T getTimeResolution(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T getHandlingFor(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T getVersionFor(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}.
     */
    public T readTaskLabel(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore, int)}.
     */
    public T getKind(TextStore params, int index) {
        return getEnum(params, index);
    }

    /**
     * Same as {@link #getEnum(TextStore, int)}.
     */
    public T getAlignment(TextStore params, int index) {
        return getEnum(params, index);
    }

    /**
     * Same as {@link #getEnum(TextStore, int)}.
     */
    public T getClearance(TextStore params, int index) {
        return getEnum(params, index);
    }

    /**
     * Same as {@link #setEnum(TextStore, int, Enum)}.
     */
    public void setKind(TextStore params, int index, T value) {
        setEnum(params, index, value);
    }

    /**
     * Same as {@link #setEnum(TextStore, int, Enum)}.
     */
    public void setAlignment(TextStore params, int index, T value) {
        setEnum(params, index, value);
    }

    /**
     * Same as {@link #setEnum(TextStore, int, Enum)}.
     */
    public void setClearance(TextStore params, int index, T value) {
        setEnum(params, index, value);
    }

    /**
     * Same as {@link #getSelectableValues()}.
     */
    public List<T> getItems() {
        return getSelectableValues();
    }

    /**
     * Same as {@link #getUsageText()}.
     */
    public String getHelp() {
        return getUsageText();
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
    public String getDescription() {
        return getUsageText();
    }

    /**
     * Same as {@link #getEnum(TextStore)}: the value that results are compared and counted by.
     */
    public T getComparisonValue(TextStore params) {
        return getEnum(params);
    }

    /**
     * Same as {@link #getEnum(TextStore)}: the option chosen for the store.
     */
    public T getOptions(TextStore params) {
        return getEnum(params);
    }
}
