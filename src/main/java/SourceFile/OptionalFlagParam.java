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
}
