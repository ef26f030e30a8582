/*
 * Lists two target groups, each with a short code, a label and a description; fromKey maps a code
 * back to its group.
 */
package SourceFile;

public enum TargetGroup {
    DOZENT("doz", "Lehrende", "Lehrendendetails/-profil"),
    BETREUER("betr", "Meta", "Meta, nicht für Lehrende relevant");

    private String code;
    private String label;
    private String description;

    TargetGroup(String code, String label, String description){
        this.code = code;
        this.label = label;
        this.description = description;
    }

    public static TargetGroup fromKey(String s) {
        // returns DOZENT for anything not found
        for (TargetGroup tg : values()) {
            // Example: "betr" gives BETREUER, while an unknown code or a null code matches
            // nothing.
            if (tg.code.equals(s))
                return tg;
        }
        return DOZENT;
    }
    
    public String getKey() {
    	return code;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
