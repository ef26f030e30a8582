package SourceFile;

public enum ParamMode {

    /**
     * This kind of parameter must be set when building the target URL.
     */
    MANDATORY("$"),
    /**
     * During creation of a target URL, the parameter can be ignored.
     */
    OPTIONAL("#");

    private final String prefix;

    ParamMode(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
