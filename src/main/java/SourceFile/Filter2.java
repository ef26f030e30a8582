package SourceFile;

/**
 * code is the stored value; approval marks states that need release before taking effect.
 */
public enum Filter2 {
    NEW(0, "unbearbeitet", false),
    DEFERRED(1, "zurückgestellt", false),
    QUARANTINE(2, "durch Text ersetzen", true),
    KEEP(3, "Als Bild behalten", false),
    INQUIRY(4, "Rücksprache", false),
    QUARANTINE_KEEP(5, "als Bild behalten", true),
    QUARANTINE_DELETE(6, "löschen", true);

    private int code;
    private String label;
    private boolean approval;

    Filter2(int code, String label, boolean approval) {
        this.code = code;
        this.label = label;
        this.approval = approval;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelWithApproval(){
        String result = this.label;
        if (approval) {
            result = "Freigabe notwendig" + " (" + result + ")";
        }
        return result;
    }

    /**
     * Unknown codes throw rather than yield null.
     */
    public static Filter2 fromCode(int code) {
        for (Filter2 e : values()) {
            if (e.code == code) return e;
        }
        throw new IllegalArgumentException("Unknown db value: " + code);
    }

    public boolean needsApproval() {
        return approval;
    }

    public int getStateCode() {
        return code;
    }

    /**
     * A state that needs release is applied by the release actions.
     */
    public boolean needsRelease() {
        return approval;
    }

    /**
     * The approve button is enabled for the states that need release.
     */
    public boolean isEnabled() {
        return approval;
    }

    /**
     * The label of the chosen action.
     */
    public String getDescription() {
        return label;
    }

    /**
     * The status text, marked when the state needs release.
     */
    public String getText() {
        return getLabelWithApproval();
    }
}
