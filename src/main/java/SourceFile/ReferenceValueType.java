/*
 * Lists three kinds of reference value, each with a stored identifier and a display name. toString
 * returns the display name.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Type of reference value.
 */
public enum ReferenceValueType implements Identifiable {

    /**
     * Display names are resolved once, when the enum is initialized: one from EventScope's title
     * and two from message keys. Later changes to the message language do not change them.
     */
    VAL_REF_VALUE("value", EventScope.INDICATOR_REFERENCE.getTitle()),
    VAL_EVAL("eval", Messages.getString("comparisionscope.refval.eval")),
    VAL_SEL("sel", Messages.getString("comparisionscope.refval.selectedvas"));

    private final String dbId;
    private final String displayName;

    ReferenceValueType(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @NotNull
    @Override
    public String getDbId() {
        return dbId;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // Returns the display name instead of the constant name, so a list that shows values
        // through toString shows the readable text.
        return getDisplayName();
    }
}
