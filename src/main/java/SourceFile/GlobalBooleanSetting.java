/*
 * A yes/no setting whose setBoolean ignores the passed reference and writes to the global
 * evaluation instead.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class GlobalBooleanSetting extends YesNoSetting2 {
    GlobalBooleanSetting(String key, String name, boolean b, String desc) {
        super(key, name, b, desc);
    }

    @Override
    public void setBoolean(@Nullable TextStore reference, boolean value) {
        super.setBoolean(Evaluation.getGlobal(), value);
    }
}
