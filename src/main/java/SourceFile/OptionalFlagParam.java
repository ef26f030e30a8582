package SourceFile;

import org.jetbrains.annotations.NonNls;

public class OptionalFlagParam extends Param<Boolean> {
    private final String label;

    private OptionalFlagParam(String name, ParamMode mode, String label) {
        super(name, mode);
        this.label = label;
    }

    public static OptionalFlagParam create(@NonNls String name, String label) {
        return new OptionalFlagParam(name, ParamMode.OPTIONAL, label);
    }

    public String getLabel() {
        return label;
    }

    /** The URL segment that switches the flag on: its label, e.g. "preview". */
    public String getValue() {
        return label;
    }

    /** The flag as an argument of a URL template: the segment of {@link #getValue()}. */
    public String asParameter() {
        return getValue();
    }
}
