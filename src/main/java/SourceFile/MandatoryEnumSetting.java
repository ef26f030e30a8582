/*
 * Enum setting stored by the constant's db id, where a null default constant gives a null default
 * text.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class MandatoryEnumSetting<T extends Enum<T> & Identifiable> extends Setting2 {
    private final Class<T> enumClass;

    public MandatoryEnumSetting(@NonNls String name, String key, T e, Class<T> type, String group, RowCondition condition) {
        // The true in the first flag slot is the only difference from EnumSetting2's constructor
        // with the same parameters, which passes false there.
        super(name, key, e == null ? null : e.getDbId(), null, new BooleanParamType(type), group, null, condition, true, false, false, false);
        this.enumClass = type;
    }

}
