/*
 * A mandatory setting with an empty name, plus two helpers that both return the empty string.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class EmptyParam extends StringSetting {
    EmptyParam() {
        super("", ParamMode.MANDATORY);
    }

    public static String empty() {
        return "";
    }

    /**
     * Returns an empty string.
     */
    @NotNull
    public static String emptyString() {
        return "";
    }
}
